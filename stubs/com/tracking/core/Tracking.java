package com.tracking.core;

import android.util.Log;

/**
 * Stand-in for com.tracking.core.Tracking, a logging library that can't be had: log writes the
 * message to the Android log under the tag "Tracking".
 */
public class Tracking {

    public static void log(String message) {
        Log.i("Tracking", message);
    }
}
