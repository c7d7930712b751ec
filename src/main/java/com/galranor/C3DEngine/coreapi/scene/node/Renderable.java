/*
 * Lets a renderable report and change its owner.
 */
package com.galranor.C3DEngine.coreapi.scene.node;

import com.galranor.C3DEngine.coreapi.scene.owner.OwnerRef;

public interface Renderable {
	OwnerRef getOwner();

	void setOwner( OwnerRef owner );
}
