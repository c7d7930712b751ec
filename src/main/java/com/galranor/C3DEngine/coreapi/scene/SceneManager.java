/*
 * Collects render objects in first-added order without duplicates, and holds a redraw flag that
 * invalidate sets.
 */
package com.galranor.C3DEngine.coreapi.scene;

import com.galranor.C3DEngine.coreapi.primitives.RenderObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The objects drawn so far, each once, and whether the scene needs drawing again.
 */
public class SceneManager {
	/**
	 * A LinkedHashSet ignores a second add of the same object.
	 */
	private final Set<RenderObject> objects = new LinkedHashSet<RenderObject>();
	private boolean invalid;

	public void add( RenderObject object ) {
		objects.add( object );
	}

	public void invalidate() {
		invalid = true;
	}
}
