/*
 * A plain holder for a framebuffer id, its renderbuffer id, and their pixel size.
 */
package com.galranor.C3DEngine.coreapi.buffer;

/**
 * OpenGL中使用于帧缓冲（Frame Buffer）的句柄。【FBO并不是一个缓冲区，他是缓冲区的集合】
 */
public class FrameBufferHandle {
	public int framebufferId, renderbufferId;
	public int width, height;
}
