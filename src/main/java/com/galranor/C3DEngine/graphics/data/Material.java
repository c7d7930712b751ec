/*
 * Holds an ordered list of textures with indexed access.
 */
package com.galranor.C3DEngine.graphics.data;

import java.util.ArrayList;

/**
 * The textures an object is drawn with; the first one is bound.
 */
public class Material {
	private final ArrayList<Texture> textures = new ArrayList<Texture>();

	public int getTextureCount() {
		return textures.size();
	}

	public Texture getTexture( int i ) {
		// Throws IndexOutOfBoundsException when i is not below getTextureCount.
		return textures.get( i );
	}

	public void addTexture( Texture texture ) {
		textures.add( texture );
	}
}
