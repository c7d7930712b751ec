/*
 * Stores an RGBA colour as floats converted from 0..255 integers.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * An RGBA colour; each channel runs from 0 to 1.
 */
public class Color {
	public float red, green, blue, alpha;

	/** Channels from 0 to 255. */
	public Color( int red, int green, int blue, int alpha ) {
		// For example, 255 gives 1.0 and 0 gives 0.0.
		this.red = red / 255f;
		this.green = green / 255f;
		this.blue = blue / 255f;
		this.alpha = alpha / 255f;
	}
}
