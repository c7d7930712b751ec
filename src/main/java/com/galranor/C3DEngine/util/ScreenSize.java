/*
 * Holds the pixel size of the drawing surface in shared static fields.
 */
package com.galranor.C3DEngine.util;

/**
 * The surface size in pixels; the app sets it when its surface changes.
 */
public class ScreenSize {
	public static int width, height;
}
