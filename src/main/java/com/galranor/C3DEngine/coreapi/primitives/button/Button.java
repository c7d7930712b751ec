/*
 * Subclasses PlaneMesh, passing the engine and size straight through, with no state or behaviour
 * of its own beyond its type.
 */
package com.galranor.C3DEngine.coreapi.primitives.button;

import com.galranor.C3DEngine.GameEngine;
import com.galranor.C3DEngine.coreapi.primitives.PlaneMesh;

/**
 * A plane that pick tests even without a listener.
 */
public class Button extends PlaneMesh {
	public Button( GameEngine context, float width, float height ) {
		super( context, width, height );
	}
}
