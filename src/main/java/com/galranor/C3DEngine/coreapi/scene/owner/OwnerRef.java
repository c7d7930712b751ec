package com.galranor.C3DEngine.coreapi.scene.owner;

/**
 * Whatever owns a renderable.
 */
public interface OwnerRef {
}
