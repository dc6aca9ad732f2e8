/*
 * Static wrappers around one private SharedPreferences file named "mkb.xml". Each put or remove
 * writes synchronously with commit and returns whether the write succeeded. Each get falls back to
 * a default: "" for strings, false for booleans, or the value the caller passes for ints.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MkbPreferences {

    /**
     * commit blocks the calling thread until the file is written, and its result is returned to
     * the caller.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // Never null for a missing key, because it defaults to "".
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }


    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * SharedPreferences keeps change listeners weakly, so the caller must hold its own reference
     * for the listener to keep firing.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public static boolean remove(Context context, String key) {
        return context.getSharedPreferences("mkb.xml", Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
