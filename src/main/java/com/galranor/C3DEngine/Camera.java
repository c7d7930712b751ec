/*
 * Sets an orthographic projection in which one unit is one pixel for a viewport of that size, with
 * the origin at its centre.
 */
package com.galranor.C3DEngine;

import android.opengl.Matrix;

import com.galranor.C3DEngine.common.renderer.Renderer;

/**
 * An orthographic camera in pixels, centred on the origin.
 */
public class Camera {
	/** Sets Renderer.projectionMatrix for a viewport of the given size. */
	public void setViewport( int width, int height ) {
		// Depth is the larger side, so 200×100 allows z from -200 to 200.
		float depth = Math.max( width, height );
		Matrix.orthoM( Renderer.projectionMatrix, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -depth, depth );
	}
}
