package com.umeng.analytics.game;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Umeng's game analytics agent (com.umeng.analytics.game.UMGameAgent), which the
 * registry does not serve. It times each resumed screen and logs its duration on pause; nothing is
 * sent anywhere.
 */
public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    private static String page;
    private static long resumedAt;

    /**
     * This stub has no init method, unlike Umeng's UMGameAgent.
     */
    public static void onResume(Context context) {
        page = context.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        String name = context.getClass().getName();
        if (name.equals(page)) {
            Log.d(TAG, name + " shown for " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
            page = null;
        }
    }
}
