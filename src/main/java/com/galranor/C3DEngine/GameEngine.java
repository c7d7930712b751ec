/*
 * Creates one camera, framebuffer manager, framebuffer pool and scene manager for each engine, and
 * hands them out through getters.
 */
package com.galranor.C3DEngine;

import com.galranor.C3DEngine.coreapi.buffer.FrameBufferManager;
import com.galranor.C3DEngine.coreapi.buffer.FrameBufferPool;
import com.galranor.C3DEngine.coreapi.scene.SceneManager;

/**
 * The engine that nodes are built with: its camera, render targets and scene.
 */
public class GameEngine {
	private final Camera camera;
	private final FrameBufferManager bufferManager;
	private final FrameBufferPool frameBufferPool;
	private final SceneManager sceneManager;

	public GameEngine() {
		camera = new Camera();
		// The manager gets this engine before frameBufferPool and sceneManager are assigned, so
		// those getters return null until the constructor ends.
		bufferManager = new FrameBufferManager( this );
		frameBufferPool = new FrameBufferPool();
		sceneManager = new SceneManager();
	}

	public Camera getCamera() {
		return camera;
	}

	public FrameBufferManager getBufferManager() {
		return bufferManager;
	}

	public FrameBufferPool getFrameBufferPool() {
		return frameBufferPool;
	}

	public SceneManager getSceneManager() {
		return sceneManager;
	}
}
