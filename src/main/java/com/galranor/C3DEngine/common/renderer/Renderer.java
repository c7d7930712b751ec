/*
 * Keeps the global drawing state in static stacks: model-view matrices packed 16 floats each into
 * one growing array, and colour states in a list. save pushes both stacks by copying the top, so a
 * child starts from its parent's transform and colour, and restore pops both. translate, rotate
 * and scale change only the top matrix, and applyColor multiplies into the top colour. Every save
 * needs a matching restore, or later draws inherit a leftover transform and colour.
 */
package com.galranor.C3DEngine.common.renderer;

import android.opengl.Matrix;

import com.galranor.C3DEngine.graphics.data.Color;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drawing state: a model-view matrix stack, the projection, and a colour stack that parents
 * hand down to their children.
 */
public class Renderer {
	/** The projection; identity until a camera sets it. */
	public static final float[] projectionMatrix = new float[16];
	/** Projection times model-view, as last uploaded. */
	public static final float[] resultMatrix = new float[16];
	/** The model-view stack; the top matrix starts at modelViewOffset. */
	public static float[] modelViewMatrix = new float[16 * 16];
	/**
	 * The float index of the top matrix, always a multiple of 16; index 0 holds the identity set
	 * in the static block.
	 */
	public static int modelViewOffset = 0;

	/**
	 * Starts with one all-ones state, so getColor has a top before any save.
	 */
	private static final ArrayList<ColorState> colors = new ArrayList<ColorState>();

	/** The colour and alpha scale that an object is drawn under. */
	public static class ColorState {
		public float red = 1, green = 1, blue = 1, alpha = 1, alphaScale = 1;
	}

	static {
		Matrix.setIdentityM( projectionMatrix, 0 );
		Matrix.setIdentityM( modelViewMatrix, 0 );
		colors.add( new ColorState() );
	}

	public static void pushMatrix() {
		// Grows before the copy needs 16 more floats: 256 floats hold 16 matrices, so a push at
		// offset 240 doubles the array to 512.
		if ( modelViewOffset + 32 > modelViewMatrix.length ) {
			modelViewMatrix = Arrays.copyOf( modelViewMatrix, modelViewMatrix.length * 2 );
		}
		// Copies the top into the next slot, so the new matrix starts out as its parent's.
		System.arraycopy( modelViewMatrix, modelViewOffset, modelViewMatrix, modelViewOffset + 16, 16 );
		modelViewOffset += 16;
	}

	public static void popMatrix() {
		// Doesn't clear the slot; the next push overwrites it.
		modelViewOffset -= 16;
	}

	public static void translate( float x, float y, float z ) {
		Matrix.translateM( modelViewMatrix, modelViewOffset, x, y, z );
	}

	public static void rotate( float angle, float x, float y, float z ) {
		Matrix.rotateM( modelViewMatrix, modelViewOffset, angle, x, y, z );
	}

	public static void scale( float x, float y, float z ) {
		Matrix.scaleM( modelViewMatrix, modelViewOffset, x, y, z );
	}

	public static ColorState getColor() {
		return colors.get( colors.size() - 1 );
	}

	/** Multiplies the current colour by an alpha from 0 to 255 and by the filter, if any. */
	public static void applyColor( float alpha, Color filter ) {
		ColorState color = getColor();
		// For example, alpha 127.5 halves alphaScale, since 127.5 / 255 = 0.5.
		color.alphaScale *= alpha / 255;
		if ( filter != null ) {
			color.red *= filter.red;
			color.green *= filter.green;
			color.blue *= filter.blue;
			color.alpha *= filter.alpha;
		}
	}

	/** Pushes the matrix and the colour. */
	public static void save() {
		pushMatrix();
		// A copy, so changes made under this save leave the parent's colour intact.
		ColorState top = getColor(), copy = new ColorState();
		copy.red = top.red;
		copy.green = top.green;
		copy.blue = top.blue;
		copy.alpha = top.alpha;
		copy.alphaScale = top.alphaScale;
		colors.add( copy );
	}

	public static void restore() {
		popMatrix();
		colors.remove( colors.size() - 1 );
	}
}
