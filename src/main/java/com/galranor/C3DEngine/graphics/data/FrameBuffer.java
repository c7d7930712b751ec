/*
 * A plain record of GL names and pixel size; ids of 0 mean it has been released.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * A texture to render into, with its framebuffer; made by FrameBufferPool.
 */
public class FrameBuffer {
	public int framebufferId, textureId;
	public int width, height;
}
