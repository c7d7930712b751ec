/*
 * Maps draw modes to GLES20 primitive constants; TRIANGLES, as GL_TRIANGLES, is the only one.
 */
package com.galranor.C3DEngine.vos;

import android.opengl.GLES20;

/**
 * How the indices are drawn.
 */
public enum DrawMode {
	TRIANGLES( GLES20.GL_TRIANGLES );

	private final int value;

	DrawMode( int value ) {
		this.value = value;
	}

	/** The GL primitive constant. */
	public int getValue() {
		return value;
	}
}
