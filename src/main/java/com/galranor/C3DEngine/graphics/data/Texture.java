/*
 * Wraps a GL texture name in a shared Handle object.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * A GL texture; handle.id is its GL name.
 */
public class Texture {
	public static class Handle {
		public int id;
	}

	public final Handle handle = new Handle();

	public Texture( int id ) {
		handle.id = id;
	}
}
