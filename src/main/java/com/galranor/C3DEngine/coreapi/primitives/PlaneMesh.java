/*
 * Builds a flat, centered grid mesh of columns by rows cells with per-vertex texture coordinates
 * and color. The constructor adds (columns+1)*(rows+1) vertices row by row, starting from the
 * bottom row, then adds one quad per cell through FaceBuilder. setWidth and setHeight rewrite
 * vertex x or y in place. When buffer objects are in use they set a dirty flag, so the next
 * drawGeometry uploads the vertex buffer once before drawing.
 */
package com.galranor.C3DEngine.coreapi.primitives;

import com.galranor.C3DEngine.GameEngine;
import com.galranor.C3DEngine.graphics.data.Color;
import com.galranor.C3DEngine.util.FaceBuilder;

/**
 * 二维对象
 */
public class PlaneMesh extends ContainerNode {

	protected float width;
	protected float height;

	private int columns;
	private int rows;
	private boolean inside;

	private boolean dirty = false;

	public PlaneMesh( GameEngine context, float width, float height ) {
		this( context, width, height, 1, 1, new Color( 255, 50, 0, 100 ), false, false );
	}

	public PlaneMesh( GameEngine context, float width, float height, int columns, int rows ) {
		this( context, width, height, columns, rows, new Color( 255, 50, 0, 100 ), false, false );
	}

	public PlaneMesh( GameEngine context, float width, float height, int columns, int rows, Color color, boolean inside, boolean useBufferObjects ) {
		// The capacities passed are columns*4*rows vertices and columns*2*rows indices, for
		// example 4 and 2 for a 1x1 plane, while the loops below add (columns+1)*(rows+1)
		// vertices.
		super( context, (columns * 4 * rows) , (columns * 2 * rows) , true , true , useBufferObjects );

		this.columns = columns;
		this.rows = rows;
		this.width = width;
		this.height = height;
		this.inside = inside;

		// Worked example: width 4 with 2 columns gives cells 2 wide, and subtracting the half
		// width of 2 centers x on the range -2 to 2.
		float scaleWidth = width / columns;
		float scaleHeight = height / rows;

		float sizewidth = width / 2;
		float sizeHeight = height / 2;

		// In both branches u is 0 where x is -width/2. The else branch only reverses which column
		// index sits on each side, which also reverses the winding of every quad.
		if ( inside ) {
			for ( int i = 0; i <= rows; i++ ) {
				for ( int j = 0; j <= columns; j++ ) {
					// With v = 1 - i/rows, the bottom row (i 0, y -height/2) gets v 1 and the top
					// row gets v 0.
					getGeometry().addVertex( j * scaleWidth - sizewidth, i * scaleHeight - sizeHeight, 0, j / (float) columns, 1 - i / (float) rows, 0, 0, -1, color.red, color.green, color.blue, color.alpha );
				}
			}
		} else {
			// 水平镜像
			for ( int i = 0; i <= rows; i++ ) {
				for ( int j = 0; j <= columns; j++ ) {
					getGeometry().addVertex( 0 - (j * scaleWidth - sizewidth), i * scaleHeight - sizeHeight, 0, 1 - j / (float) columns, 1 - i / (float) rows, 0, 0, -1, color.red, color.green, color.blue, color.alpha );
				}
			}
		}

		// For cell (i, j), v4 is row i column j, v3 is the row below, v2 is below-left and v1 is
		// left. For a 1x1 plane (cellCount 2, i 1, j 1) the quad is 0, 1, 3, 2.
		int cellCount = columns + 1;
		for ( int i = 1; i <= rows; i++ ) {
			for ( int j = 1; j <= columns; j++ ) {
				int v4 = i * cellCount + j;
				int v3 = v4 - cellCount;
				int v2 = v3 - 1;
				int v1 = v4 - 1;
				FaceBuilder.addQuad( this, v2, v3, v4, v1 );
			}
		}
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth( float width ) {
		if ( this.width != width ) {
			this.width = width;

			// The half width is negated for inside planes, so the single formula below reproduces
			// both constructor layouts.
			float sizewidth = inside ? -width / 2 : width / 2;

			// More than four vertices means a grid; x runs from sizewidth at column 0, matching the
			// layout the plane was built with.
			if ( getVertexBuffer().size() > 4 ) {
				// Worked example: width 4, 2 columns, not inside gives sizewidth 2 and step 2, so
				// x is 2, 0, -2 across each row. When inside, sizewidth is -2 and the step is -2,
				// giving -2, 0, 2.
				float scaleWidth = 2 * sizewidth / columns;
				for ( int i = 0; i <= rows; i++ ) {
					for ( int j = 0; j <= columns; j++ ) {
						int index = (columns + 1) * i + j;
						getVertexBuffer().setX( index, sizewidth - (j * scaleWidth) );
					}
				}
			} else {
				// In a 1x1 plane, vertices 0 and 2 are column 0 and vertices 1 and 3 are column 1,
				// in the same order the constructor added them.
				getVertexBuffer().setX( 0, sizewidth );
				getVertexBuffer().setX( 1, -sizewidth );
				getVertexBuffer().setX( 2, sizewidth );
				getVertexBuffer().setX( 3, -sizewidth );
			}

			// The flag is set only for buffer-object meshes; drawGeometry checks it to upload the
			// changed vertices.
			if ( canUseBufferObjects() ) {
				dirty = true;
			}
		}
	}

	public void setHeight( float height ) {
		if ( this.height != height ) {
			this.height = height;

			// Unlike x, y does not depend on inside: row 0 sits at -height/2 and each row above
			// adds height/rows.
			float sizeHeight = height / 2;
			if ( getVertexBuffer().size() > 4 ) {
				float scaleHeight = height / rows;
				for ( int i = 0; i <= rows; i++ ) {
					for ( int j = 0; j <= columns; j++ ) {
						int index = (columns + 1) * i + j;
						getVertexBuffer().setY( index, -sizeHeight + (i * scaleHeight) );
					}
				}
			} else {
				// Vertices 0 and 1 are the bottom row and vertices 2 and 3 are the top row.
				getVertexBuffer().setY( 0, -sizeHeight );
				getVertexBuffer().setY( 1, -sizeHeight );
				getVertexBuffer().setY( 2, sizeHeight );
				getVertexBuffer().setY( 3, sizeHeight );
			}

			if ( canUseBufferObjects() ) {
				dirty = true;
			}
		}
	}

	@Override
	public void drawGeometry() {
		// The flag is cleared before uploading, so several size changes between draws cause only
		// one upload.
		if ( dirty ) {
			dirty = false;
			uploadVertexBuffer();
		}

		super.drawGeometry();
	}
}
