package com.galranor.C3DEngine.util;

/**
 * What the GL device offers.
 */
public class DeviceCaps {
	/** OpenGL ES 2.0 always has buffer objects. */
	public static boolean bufferObjectsSupported = true;
}
