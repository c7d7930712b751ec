/*
 * Draws a node's own geometry and then its child RenderObjects in list order, all inside one
 * Renderer save/restore pair. Before the children draw, Renderer.applyColor applies this node's
 * alpha and color filter to them. Subclasses add behavior through four empty hooks that run before
 * and after the whole child pass and around each child. addChild sets the child's parent to this
 * node and calls refresh.
 */
package com.galranor.C3DEngine.coreapi.primitives;

import com.galranor.C3DEngine.GameEngine;
import com.galranor.C3DEngine.common.renderer.Renderer;
import com.galranor.C3DEngine.graphics.data.Geometry;
import com.galranor.C3DEngine.graphics.data.Geometry2;
import com.galranor.C3DEngine.graphics.data.Material;
import com.galranor.C3DEngine.graphics.data.Transform;
import com.galranor.C3DEngine.util.Logger;

import java.util.ArrayList;

/**
 * 容器类，包含一个【RenderObject】列表，可以在其中添加【RenderObject】。
 * 通过重写onBeforeChildren（）和onAfterChildren（）可以创建自定义渲染行为。
 */
public class ContainerNode extends RenderObject {
	private static Transform scratch = new Transform();

	private ArrayList<RenderObject> children;
	private boolean childrenVisible;

	/**
	 * Builds an empty grouping node with no vertices or indices and with buffer objects turned
	 * off.
	 */
	public ContainerNode( GameEngine context ) {
		super( context, 0, 0, false, false, false );

		children = new ArrayList<RenderObject>();
		childrenVisible = true;

		setUseBufferObjects( false );
	}

	/**
	 * Unlike the empty constructor, this one leaves buffer-object use as the superclass sets it.
	 */
	public ContainerNode( GameEngine context, int vertices, int indices, Boolean useTextures, Boolean hasColors, Boolean calculateNormals ) {
		super( context, vertices, indices, useTextures, hasColors, calculateNormals );

		children = new ArrayList<RenderObject>();
		childrenVisible = true;
	}

	public ContainerNode( GameEngine context, Geometry2 geometry, Geometry indices, Material material ) { 

		super( context, geometry, indices, material );

		children = new ArrayList<RenderObject>();
		childrenVisible = true;
	}

	/**
	 * A child that already has a parent is only logged, not rejected. It is still added and its
	 * parent is overwritten, and adding the same child twice puts it in the list twice.
	 */
	public void addChild( RenderObject child ) {
		if ( child.getParent() != null ) {
			Logger.error( this, "addChild error , target parent is not null :" + child.getParent() );
		}

		this.children.add( child );
		child.setParent( this );

		refresh();
	}

	public RenderObject getChild( int i ) {
		return this.children.get( i );
	}

	public int getChildCount() {
		return this.children.size();
	}

	public boolean isChildrenVisible() {
		return childrenVisible;
	}
	
	/**
	 * Returns the live list, so any change a caller makes to it skips setParent and refresh.
	 */
	public ArrayList<RenderObject> getChildren() {
		return children;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Geometry and index data are duplicated, but the material reference is shared. Position,
	 * rotation and scale are copied one component at a time.
	 */
	public ContainerNode copy() {

		Geometry2 geometryCopy = geometry.copy();
		Geometry indicesCopy = indices.copy();

		// Children are shared, not copied; each addChild call below logs because the child
		// already has this node as parent.
		ContainerNode node = new ContainerNode( getEngine(), geometryCopy, indicesCopy, material );

		node.getPosition().x = getPosition().x;			node.getPosition().y = getPosition().y;			node.getPosition().z = getPosition().z;

		node.getRotation().x = getRotation().x;				node.getRotation().y = getRotation().y;				node.getRotation().z = getRotation().z;

		node.getScale().x = getScale().x;			node.getScale().y = getScale().y;			node.getScale().z = getScale().z;

		for ( int i = 0; i < getChildCount(); i++ ) {
			RenderObject child = getChild( i );
			node.addChild( child );
		}

		return node;
	}

	@Override
	public void draw() {
		// When the node is not drawable, neither it nor any child draws and none of the hooks run.
		if ( isDrawable() ) {
			onPreDraw();

			Renderer.save();
			drawGeometry();

			// 子节点在当前节点的透明度和颜色设置下渲染
			Renderer.applyColor( getAlpha(), getColorFilter() );
			onBeforeChildren();

			if ( isChildrenVisible() ) {
				// Size is read once before the loop, so a child that a hook adds during this pass
				// is not drawn until the next draw.
				for ( int i = 0, size = children.size(); i < size; i++ ) {
					RenderObject child = children.get( i );

					onBeforeChild( child );

					child.draw();

					onAfterChild( child );
				}
			}

			onAfterChildren();

			Renderer.restore();

			onPostDraw();
		}
	}

	/**
	 * Runs after applyColor and before the first child, even when children are hidden.
	 */
	public void onBeforeChildren() {
	}

	public void onAfterChildren() {
	}

	public void onBeforeChild( RenderObject child ) {
	}

	public void onAfterChild( RenderObject child ) {
	}
}
