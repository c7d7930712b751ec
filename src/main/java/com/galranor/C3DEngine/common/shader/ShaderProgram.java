/*
 * Extends Shader with the locations of aColor and aAlpha, looked up after the base build links the
 * program.
 */
package com.galranor.C3DEngine.common.shader;

import android.opengl.GLES20;

/**
 * A program that also takes a colour or an alpha a vertex.
 */
public class ShaderProgram extends Shader {
	public int colorAttr, alphaAttr;

	public ShaderProgram( String vertexSource, String fragmentSource ) {
		super( vertexSource, fragmentSource );
	}

	@Override
	public void build() {
		// Must come first, because the lookups need a linked programId.
		super.build();
		colorAttr = GLES20.glGetAttribLocation( programId, "aColor" );
		alphaAttr = GLES20.glGetAttribLocation( programId, "aAlpha" );
	}
}
