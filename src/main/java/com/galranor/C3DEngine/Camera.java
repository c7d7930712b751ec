package com.galranor.C3DEngine;

import android.opengl.Matrix;

import com.galranor.C3DEngine.common.renderer.Renderer;

/**
 * An orthographic camera in pixels, centred on the origin.
 */
public class Camera {
	/** Sets the projection, Renderer.leftMatrix, for a viewport of the given size. */
	public void setViewport( int width, int height ) {
		float depth = Math.max( width, height );
		Matrix.orthoM( Renderer.leftMatrix, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -depth, depth );
	}
}
