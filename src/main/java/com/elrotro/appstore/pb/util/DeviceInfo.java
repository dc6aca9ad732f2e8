/*
 * Static helpers that read facts about the running app and device: the current process name,
 * values from the app's manifest metadata, the first non-loopback network address and its hardware
 * address, the telephony device id, and whether a permission is granted. getMacAddress finds an
 * address with getLocalIpAddress, looks up the interface that owns it and formats its bytes with
 * formatMacBytes. isHuawei and appendCommonParams both build on getUmengChannel.
 * appendCommonParams also reads the stored user id and token through MkbPreferences, so
 * MBKApplication.instance must already be set when it is called.
 */
package com.elrotro.appstore.pb.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elrotro.appstore.pb.base.MBKApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {

    /**
     * Matches this process's pid against the running processes that ActivityManager reports. It
     * returns "" when the service is unavailable, the list is null or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == pid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        return "";
    }

    public static String getWxAppId(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The Bundle default makes a missing key come back as "". A failed package lookup also
            // returns "", through the catch below.
            return applicationInfo.metaData.getString("WX_APP_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any exception, including a missing metadata bundle, falls back to "elrotro".
     */
    public static String getUmengChannel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("UMENG_CHANNEL", "elrotro");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "elrotro";
    }

    /**
     * 是否华为渠道
     */
    public static boolean isHuawei(Context context) {
        // Never null: the metadata read supplies "elrotro" as a default, and every failure path
        // returns it too.
        String channel = getUmengChannel(context);
        // The match ignores case, so "huawei", "Huawei" and "HUAWEI" all count.
        if (channel.equalsIgnoreCase("huawei")) {
            return true;
        }
        return false;
    }

    public static String getHuaweiPayKey(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the key is absent. A failed package lookup also ends in "".
            String key = applicationInfo.metaData.getString("HUA_WEI_PAY_RSA_KEY_PUBLIC", "");
            return key;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the interface that owns the first non-loopback address and formats its hardware bytes.
     * Any exception along that chain is caught, and the result stays "".
     */
    public static String getMacAddress() {
        String hardwareAddress = "";
        try {
            String ipAddress = getLocalIpAddress();
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
            hardwareAddress = formatMacBytes(networkInterface.getHardwareAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hardwareAddress == null) hardwareAddress = "";
        return hardwareAddress;
    }

    // lowercase two-digit hex bytes joined by ':'
    static String formatMacBytes(final byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {

            for (int i = 0; i < bytes.length; i++) {
                // The mask turns the signed byte into 0..255 before it is converted to hex. For
                // example, byte -1 becomes 255, which gives "ff", and 0x0A gives "a", which the
                // next step pads to "0a". So {0x00, 0x1A, -1} becomes "00:1a:ff".
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (1 == hex.length()) {
                    sb.append(0);
                }
                sb.append(hex);
                // Separators go only between bytes, so there is no trailing ':'. Null or empty
                // input gives "".
                if (i < bytes.length - 1) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Returns the first non-loopback address in the order the interfaces and their addresses are
     * enumerated, and it may be IPv4 or IPv6. Returns null when there is none or when enumeration
     * throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permissionName) {
        // From API 23 on, this checks the runtime grant. Earlier versions ask PackageManager
        // whether the app holds the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.getPackageManager().checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns "" for a null context or when READ_PHONE_STATE is not granted, and any exception
     * also leaves "". The value from TelephonyManager is passed through as is, so it can be null
     * when the service reports no id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            if (context != null && hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            //ignored
        }
        return deviceId;
    }

    /**
     * Parses the URL and appends the extra pairs after any query it already has.
     * appendQueryParameter encodes each value. A user id or token that was never stored goes out
     * as an empty value, because MkbPreferences.getString defaults to "".
     */
    public static String appendCommonParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("uid", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID"));
        builder.appendQueryParameter("token", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_TOKEN"));
        builder.appendQueryParameter("client_version", "1");
        builder.appendQueryParameter("channel", DeviceInfo.getUmengChannel(MBKApplication.instance));
        builder.appendQueryParameter("isShow", "0");
        builder.appendQueryParameter("package_name", "com.elrotro.appstore.pb");
        return builder.toString();
    }

}
