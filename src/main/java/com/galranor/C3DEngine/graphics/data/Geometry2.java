/*
 * Keeps parallel per-vertex buffers: positions with 3 floats, optional texture coordinates with 2,
 * and optional colours with 4. addVertex fills them together, so vertex i has the same index in
 * each. copy duplicates the filled data into new direct buffers.
 */
package com.galranor.C3DEngine.graphics.data;

/**
 * The vertices of an object: positions, and texture coordinates and colours when asked for.
 */
public class Geometry2 {
	private final int count;
	private final boolean calculateNormals;
	private final AttributeBuffer vertices;
	private final TexCoordBuffer texCoords;
	private final AttributeBuffer colors;

	public Geometry2( int count, boolean useTextures, boolean hasColors, boolean calculateNormals ) {
		this.count = count;
		this.calculateNormals = calculateNormals;
		vertices = new AttributeBuffer( count, 3 );
		// Absent buffers are null, and their getters return null.
		texCoords = useTextures ? new TexCoordBuffer( count ) : null;
		colors = hasColors ? new AttributeBuffer( count, 4 ) : null;
	}

	/** Normals are taken for the signature; nothing draws with them. */
	public void addVertex( float x, float y, float z, float u, float v, float nx, float ny, float nz, float r, float g, float b, float a ) {
		// Values meant for absent buffers are dropped.
		vertices.add( x, y, z );
		if ( texCoords != null ) {
			texCoords.add( u, v );
		}
		if ( colors != null ) {
			colors.add( r, g, b, a );
		}
	}

	public AttributeBuffer getVertexBuffer() {
		return vertices;
	}

	public TexCoordBuffer getTexCoordBuffer() {
		return texCoords;
	}

	public AttributeBuffer getColorBuffer() {
		return colors;
	}

	public boolean hasTexCoords() {
		return texCoords != null;
	}

	public boolean hasColors() {
		return colors != null;
	}

	public Geometry2 copy() {
		// The same flags, so the copy has matching buffers to copy into.
		Geometry2 copy = new Geometry2( count, hasTexCoords(), hasColors(), calculateNormals );
		copy.vertices.copyFrom( vertices );
		if ( texCoords != null ) {
			copy.texCoords.copyFrom( texCoords );
		}
		if ( colors != null ) {
			copy.colors.copyFrom( colors );
		}
		return copy;
	}
}
