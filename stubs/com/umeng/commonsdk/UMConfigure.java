package com.umeng.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk.UMConfigure). The served
 * com.umeng.umsdk:common (9.8.9) fails under Robolectric with a VerifyError (its classes have no
 * stack map frames), so this takes its place. init reads the app key and channel from the
 * manifest meta-data UMENG_APPKEY and UMENG_CHANNEL and logs them; no statistics are sent.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    /**
     * Umeng's UMConfigure also has an init that takes the app key and channel as arguments; only
     * the manifest-reading form is here.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appKey = metaData == null ? null : metaData.getString("UMENG_APPKEY");
        String channel = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
        if (appKey == null) {
            Log.w(TAG, "UMENG_APPKEY is not set in the manifest");
        }
        Log.i(TAG, "init: appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    /**
     * Only for the statistics, which this stand-in never sends.
     */
    public static void setEncryptEnabled(boolean enabled) {
    }
}
