package com.galranor.C3DEngine.coreapi.event;

/**
 * Marks an object as interested in touches; pick tests objects that have one.
 */
public interface EventListener {
}
