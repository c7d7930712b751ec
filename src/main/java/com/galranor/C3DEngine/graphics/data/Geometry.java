/*
 * Appends triangles as three short indices each, moving only the limit, so getTriangleCount is the
 * limit divided by 3.
 */
package com.galranor.C3DEngine.graphics.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The triangle indices of an object, in a direct short buffer whose limit is the part filled.
 */
public class Geometry {
	private final int capacity;
	private final ShortBuffer indices;

	/** @param capacity number of triangles */
	public Geometry( int capacity ) {
		this.capacity = capacity;
		// 2 bytes a short and 3 shorts a triangle, so a capacity of 2 gives 12 bytes.
		indices = ByteBuffer.allocateDirect( capacity * 3 * 2 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
		( (Buffer) indices ).limit( 0 );
	}

	public void addTriangle( int a, int b, int c ) {
		int start = indices.limit();
		( (Buffer) indices ).limit( start + 3 );
		// The cast keeps the low 16 bits, so values up to 65535 keep their bit pattern.
		indices.put( start, (short) a ).put( start + 1, (short) b ).put( start + 2, (short) c );
	}

	public ShortBuffer getIndexBuffer() {
		return indices;
	}

	public int getTriangleCount() {
		return indices.limit() / 3;
	}

	public Geometry copy() {
		Geometry copy = new Geometry( capacity );
		// Copies only the filled triangles, into a fresh buffer of the same capacity.
		for ( int i = 0; i < indices.limit(); i += 3 ) {
			copy.addTriangle( indices.get( i ), indices.get( i + 1 ), indices.get( i + 2 ) );
		}
		return copy;
	}
}
