/*
 * Logs engine errors to Android's log.
 */
package com.galranor.C3DEngine.util;

import android.util.Log;

/**
 * Engine log, tagged with the logging object.
 */
public class Logger {
	public static void error( Object tag, String message ) {
		// The tag is the caller's simple class name, such as Shader.
		Log.e( tag.getClass().getSimpleName(), message );
	}
}
