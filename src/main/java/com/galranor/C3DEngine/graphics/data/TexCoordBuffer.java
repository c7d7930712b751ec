/*
 * Fixes an AttributeBuffer at two components per vertex.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * Texture coordinates, u and v a vertex.
 */
public class TexCoordBuffer extends AttributeBuffer {
	public TexCoordBuffer( int count ) {
		super( count, 2 );
	}
}
