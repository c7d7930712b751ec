/*
 * Sends SDK messages to Android's log under the fixed tag infoc, at info or error level.
 */
package com.cm.base.infoc.util;

import android.util.Log;

/**
 * Report SDK log, under one tag.
 */
public class Logger {
    private static final String TAG = "infoc";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
