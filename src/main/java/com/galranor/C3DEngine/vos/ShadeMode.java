/*
 * Lists shading modes; SMOOTH is the only one.
 */
package com.galranor.C3DEngine.vos;

public enum ShadeMode {
	SMOOTH
}
