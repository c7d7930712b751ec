/*
 * Creates framebuffer and depth-renderbuffer pairs and routes drawing into textures through a
 * stack of active targets, so nested render-to-texture passes rebind the outer target when the
 * inner one is popped. beginRender pushes a target and sizes the GL viewport and camera to the
 * buffer. endRender pops it and sets both back to the screen size, so the two calls must be
 * paired. Popped stack entries go into a pool, and the next push reuses them.
 */
package com.galranor.C3DEngine.coreapi.buffer;

import android.opengl.GLES20;

import com.galranor.C3DEngine.GameEngine;
import com.galranor.C3DEngine.graphics.data.FrameBuffer;
import com.galranor.C3DEngine.util.ScreenSize;

import java.util.ArrayList;

/**
 * 主要实现帧缓冲（Frame Buffer）句柄的生成和启用。
 * <p>
 * 被用来把画面渲染到一张纹理上。
 */
public class FrameBufferManager {

	/**
	 * Holds the active targets, with the last element as the one currently bound; pushTarget
	 * appends to it and pop removes from it.
	 */
	private ArrayList<PoolEntry> stack;
	private ArrayList<PoolEntry> pool;

	private GameEngine context;

	public FrameBufferManager( GameEngine context ) {
		this.stack = new ArrayList<PoolEntry>();
		this.pool = new ArrayList<PoolEntry>();

		this.context = context;
	}

	/**
	 * Only the depth renderbuffer gets storage here, at width by height. No color attachment is
	 * made and the framebuffer is left unbound; pushTarget or attachTarget attaches a texture
	 * later.
	 */
	public FrameBufferHandle createBuffer( int width, int height ) {
		FrameBufferHandle handle = new FrameBufferHandle();

		int[] framebuffers = new int[1];
		int[] renderbuffers = new int[1];
		GLES20.glGenFramebuffers( 1, framebuffers, 0 );
		GLES20.glGenRenderbuffers( 1, renderbuffers, 0 );

		GLES20.glBindRenderbuffer( GLES20.GL_RENDERBUFFER, renderbuffers[0] );
		GLES20.glRenderbufferStorage( GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height );

		handle.framebufferId = framebuffers[0];
		handle.renderbufferId = renderbuffers[0];
		handle.width = width;
		handle.height = height;

		return handle;
	}

	/**
	 * Releases both GL objects named in the handle without touching the target stack.
	 */
	public void deleteBuffer( FrameBufferHandle handle ) {
		int[] framebuffers = new int[] { handle.framebufferId };
		GLES20.glDeleteRenderbuffers( 1, new int[] { handle.renderbufferId }, 0 );
		GLES20.glDeleteFramebuffers( 1, framebuffers, 0 );
	}

	public void beginRender( FrameBufferHandle handle, FrameBuffer framebuffer ) {
		pushTarget( handle, framebuffer );

		GLES20.glViewport( 0, 0, handle.width, handle.height );
		context.getCamera().setViewport( handle.width, handle.height );
	}

	public void endRender() {
		pop();

		GLES20.glViewport( 0, 0, ScreenSize.width, ScreenSize.height );
		context.getCamera().setViewport( ScreenSize.width, ScreenSize.height );
	}

	//////////////////////////////////////////////////////////////////////////帧缓冲区操作
	public void pushTarget( FrameBufferHandle handle, FrameBuffer target ) {
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, handle.framebufferId );
		GLES20.glFramebufferTexture2D( GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target.textureId, 0 );
		GLES20.glFramebufferRenderbuffer( GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, handle.renderbufferId );
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );

		stack.add( obtainEntry( handle, target ) );
	}

	/**
	 * Binds the same way as pushTarget but neither clears nor pushes. pop uses it to rebind the
	 * outer target without erasing what was already drawn into its texture.
	 */
	public void attachTarget( FrameBufferHandle handle, FrameBuffer target ) {
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, handle.framebufferId );
		GLES20.glFramebufferTexture2D( GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target.textureId, 0 );
		GLES20.glFramebufferRenderbuffer( GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, handle.renderbufferId );
	}

	public void pop() {
		// Binding 0 returns drawing to the default framebuffer, which stays bound when the stack
		// empties. On an empty stack, remove(-1) throws IndexOutOfBoundsException.
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
		recycle( stack.remove( stack.size() - 1 ) );

		// 重新绑定上一层的渲染目标
		if ( stack.size() > 0 ) {
			PoolEntry entry = stack.get( stack.size() - 1 );
			attachTarget( entry.buffer, entry.texture );
		}
	}

	/**
	 * Takes the first pooled entry when one exists and otherwise allocates a new one.
	 */
	private PoolEntry obtainEntry( FrameBufferHandle buffer, FrameBuffer texture ) {
		if ( pool.isEmpty() ) {
			return new PoolEntry( buffer, texture );
		} else {
			PoolEntry entry = pool.remove( 0 );
			entry.buffer = buffer;
			entry.texture = texture;
			return entry;
		}
	}

	private void recycle( PoolEntry entry ) {
		// Nulling the fields keeps pooled entries from holding on to handles and textures they no
		// longer use.
		entry.clear();
		pool.add( entry );
	}

	class PoolEntry {
		public PoolEntry( FrameBufferHandle buffer, FrameBuffer texture ) {
			this.buffer = buffer;
			this.texture = texture;
		}

		public FrameBufferHandle buffer;
		public FrameBuffer texture;

		public void clear() {
			buffer = null;
			texture = null;
		}
	}

}
