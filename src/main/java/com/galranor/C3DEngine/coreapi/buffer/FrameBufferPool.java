/*
 * Allocates an empty RGBA texture with linear filtering and a framebuffer name, records them in a
 * FrameBuffer, and deletes both on release. create leaves no texture bound and must run on the GL
 * thread.
 */
package com.galranor.C3DEngine.coreapi.buffer;

import android.opengl.GLES20;

import com.galranor.C3DEngine.graphics.data.FrameBuffer;

/**
 * Makes and frees the textures that objects are rendered into.
 */
public class FrameBufferPool {

	/** An RGBA texture of the given size with its framebuffer; repeat picks GL_REPEAT over clamp-to-edge. */
	public FrameBuffer create( int width, int height, boolean repeat ) {
		FrameBuffer buffer = new FrameBuffer();
		int[] ids = new int[1];
		GLES20.glGenTextures( 1, ids, 0 );
		buffer.textureId = ids[0];
		// REPEAT tiles the texture for coordinates outside 0..1, while clamp stretches the edge
		// pixels.
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, buffer.textureId );
		// Null data reserves width × height RGBA storage without filling it; 64×32 takes 8192
		// bytes.
		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap );
		// Unbinds, so later texture calls don't change this one.
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );

		// Reuses the id array; the texture isn't attached to this framebuffer here.
		GLES20.glGenFramebuffers( 1, ids, 0 );
		buffer.framebufferId = ids[0];
		buffer.width = width;
		buffer.height = height;
		return buffer;
	}

	/** Deletes the GL objects; a framebufferId of 0 tells the owner to create a new one. */
	public void release( FrameBuffer buffer ) {
		GLES20.glDeleteTextures( 1, new int[] { buffer.textureId }, 0 );
		GLES20.glDeleteFramebuffers( 1, new int[] { buffer.framebufferId }, 0 );
		// Zeroed, so holders see the record as released.
		buffer.framebufferId = 0;
		buffer.textureId = 0;
	}
}
