/*
 * Formats a message with String.format and writes it at debug level under one fixed tag.
 */
package com.app.lib.core.util;

public final class Log {

    private static final String TAG = "core";

    public static void log(String format, Object... args) {
        android.util.Log.d(TAG, String.format(format, args));
    }

}
