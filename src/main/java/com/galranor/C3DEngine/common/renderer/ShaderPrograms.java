/*
 * Defines one vertex shader and four fragment variants that differ only in how gl_FragColor is
 * formed, and tracks which program is current. use builds a program on its first call, which needs
 * a current GL context. Drawing code reads current to find the active program's attribute
 * locations.
 */
package com.galranor.C3DEngine.common.renderer;

import android.opengl.GLES20;

import com.galranor.C3DEngine.common.shader.Shader;
import com.galranor.C3DEngine.common.shader.ShaderProgram;

/**
 * The engine's four programs, and the one in use.
 */
public class ShaderPrograms {
	/**
	 * All four variants declare these same varyings, so any fragment variant links with this
	 * vertex shader.
	 */
	private static final String VERTEX =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nattribute vec4 aColor;\nattribute float aAlpha;\n"
			+ "varying vec2 vTexCoord;\nvarying vec4 vColor;\nvarying float vAlpha;\n"
			+ "void main() {\n  gl_Position = uMatrix * aPosition;\n  vTexCoord = aTexCoord;\n  vColor = aColor;\n  vAlpha = aAlpha;\n}\n";

	/** Texture. */
	public static final ShaderProgram defaultProgram = program( "texture2D(uTexture, vTexCoord)" );
	/** Texture times the alpha attribute. */
	public static final ShaderProgram alphaProgram = program( "texture2D(uTexture, vTexCoord) * vAlpha" );
	/** Colour attribute. */
	public static final ShaderProgram plainProgram = program( "vColor" );
	/** Texture times the colour attribute. */
	public static final ShaderProgram vertexColorProgram = program( "texture2D(uTexture, vTexCoord) * vColor" );

	public static Shader current;

	/**
	 * fragColor becomes the whole right-hand side of gl_FragColor.
	 */
	private static ShaderProgram program( String fragColor ) {
		return new ShaderProgram( VERTEX, "precision mediump float;\nuniform sampler2D uTexture;\n"
				+ "varying vec2 vTexCoord;\nvarying vec4 vColor;\nvarying float vAlpha;\n"
				+ "void main() {\n  gl_FragColor = " + fragColor + ";\n}\n" );
	}

	/** Makes the shader current, building it on first use. */
	public static void use( Shader shader ) {
		// A programId of 0 means the program isn't built yet, so each program compiles once.
		if ( shader.programId == 0 ) {
			shader.build();
		}
		GLES20.glUseProgram( shader.programId );
		current = shader;
	}
}
