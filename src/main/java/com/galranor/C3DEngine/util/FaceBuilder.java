/*
 * Splits a quad into two triangles in an object's index Geometry.
 */
package com.galranor.C3DEngine.util;

import com.galranor.C3DEngine.coreapi.primitives.RenderObject;

/**
 * Adds faces to an object's index data.
 */
public class FaceBuilder {
	/** Adds the quad a-b-c-d as the triangles a-b-c and a-c-d. */
	public static void addQuad( RenderObject object, int a, int b, int c, int d ) {
		// Both triangles keep the a-b-c-d winding; for example, 0,1,4,3 gives 0,1,4 and 0,4,3.
		object.getIndices().addTriangle( a, b, c );
		object.getIndices().addTriangle( a, c, d );
	}
}
