/*
 * Holds GLSL sources and builds them on demand into a linked GL program, caching the program name
 * and the locations of aPosition, aTexCoord and uMatrix. build must run on the thread with a
 * current GL context. Compile and link failures are logged with the GL info log, and building
 * carries on regardless.
 */
package com.galranor.C3DEngine.common.shader;

import android.opengl.GLES20;

import com.galranor.C3DEngine.util.Logger;

/**
 * A GL program built from its GLSL the first time it is used, in the drawing thread.
 */
public class Shader {
	/**
	 * Each is -1 when the linked program has no active variable of that name, as GL reports.
	 */
	public int positionAttr, texCoordAttr, matrixUniform;
	/**
	 * 0 until build runs; ShaderPrograms.use checks it.
	 */
	public int programId;

	private final String vertexSource, fragmentSource;

	public Shader( String vertexSource, String fragmentSource ) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	/** Compiles and links the program, then looks up its attributes. */
	public void build() {
		programId = GLES20.glCreateProgram();
		GLES20.glAttachShader( programId, compile( GLES20.GL_VERTEX_SHADER, vertexSource ) );
		GLES20.glAttachShader( programId, compile( GLES20.GL_FRAGMENT_SHADER, fragmentSource ) );
		GLES20.glLinkProgram( programId );
		int[] status = new int[1];
		GLES20.glGetProgramiv( programId, GLES20.GL_LINK_STATUS, status, 0 );
		if ( status[0] == 0 ) {
			Logger.error( this, "link failed: " + GLES20.glGetProgramInfoLog( programId ) );
		}
		positionAttr = GLES20.glGetAttribLocation( programId, "aPosition" );
		texCoordAttr = GLES20.glGetAttribLocation( programId, "aTexCoord" );
		matrixUniform = GLES20.glGetUniformLocation( programId, "uMatrix" );
	}

	private int compile( int type, String source ) {
		int shader = GLES20.glCreateShader( type );
		GLES20.glShaderSource( shader, source );
		GLES20.glCompileShader( shader );
		int[] status = new int[1];
		GLES20.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, status, 0 );
		if ( status[0] == 0 ) {
			Logger.error( this, "compile failed: " + GLES20.glGetShaderInfoLog( shader ) );
		}
		// Returned even when compiling failed, so the link check reports the failure again.
		return shader;
	}
}
