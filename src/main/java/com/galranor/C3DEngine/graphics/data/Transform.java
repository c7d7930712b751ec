/*
 * Holds three mutable floats, with setters that take values or another Transform.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * A 3-vector: an object's position, rotation (degrees about each axis) or scale, or one vertex.
 */
public class Transform {
	public float x, y, z;

	public Transform() {
	}

	public Transform( float x, float y, float z ) {
		set( x, y, z );
	}

	public void set( float x, float y, float z ) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Copies the values, so later changes to other don't carry over.
	 */
	public void set( Transform other ) {
		set( other.x, other.y, other.z );
	}
}
