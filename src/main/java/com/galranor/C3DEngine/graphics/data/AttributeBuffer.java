/*
 * Stores per-vertex values by absolute puts into a direct float buffer, raising the limit by one
 * vertex per add, so position stays at 0 for GL to read from the start. Reads and writes find
 * vertex i at float index i × components.
 */
package com.galranor.C3DEngine.graphics.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A direct float buffer of per-vertex values, a fixed number of components each (positions have
 * three). Its limit is the part filled so far.
 */
public class AttributeBuffer {
	private final FloatBuffer buffer;
	private final int components;

	public AttributeBuffer( int count, int components ) {
		this.components = components;
		// Each float takes 4 bytes in native order, so 4 vertices of 3 components take 48 bytes.
		buffer = ByteBuffer.allocateDirect( count * components * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		( (Buffer) buffer ).limit( 0 );
	}

	/** Appends one vertex's values. */
	public void add( float... values ) {
		int start = buffer.limit();
		( (Buffer) buffer ).limit( start + components );
		for ( int i = 0; i < components; i++ ) {
			// values needs at least components entries; any extra entries are ignored.
			buffer.put( start + i, values[i] );
		}
	}

	/** Number of vertices filled. */
	public int size() {
		return buffer.limit() / components;
	}

	public Transform get( int i ) {
		return new Transform( buffer.get( i * components ), buffer.get( i * components + 1 ), buffer.get( i * components + 2 ) );
	}

	public void setX( int i, float x ) {
		buffer.put( i * components, x );
	}

	public void setY( int i, float y ) {
		buffer.put( i * components + 1, y );
	}

	void copyFrom( AttributeBuffer other ) {
		FloatBuffer source = other.buffer.duplicate();
		( (Buffer) source ).position( 0 );
		( (Buffer) buffer ).limit( source.limit() );
		// Copies exactly the filled part of other, starting at its index 0; other's position is
		// untouched because source is a duplicate.
		buffer.put( source );
		( (Buffer) buffer ).position( 0 );
	}

	public FloatBuffer getBuffer() {
		return buffer;
	}
}
