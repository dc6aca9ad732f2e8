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
 * manifest meta-data UMENG_APPKEY and UMENG_CHANNEL and keeps them; no statistics are sent.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static boolean encryptEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.deviceType = deviceType;
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (metaData != null) {
            appKey = metaData.getString("UMENG_APPKEY");
            channel = metaData.getString("UMENG_CHANNEL");
        }
        if (appKey == null) {
            Log.w(TAG, "UMENG_APPKEY is not set in the manifest");
        }
        Log.i(TAG, "init: appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    /**
     * Kept for the statistics, which this stand-in never sends.
     */
    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }
}
