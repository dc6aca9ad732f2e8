package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (com.mob.MobSDK), the base of ShareSDK, which the registry does not serve.
 * init keeps the application context, which the ShareSDK stand-in uses to look for the share apps.
 */
public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    /**
     * Null until init is called.
     */
    public static Context getContext() {
        return context;
    }
}
