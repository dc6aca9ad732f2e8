package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI implementation. It talks to the WeChat app (package
 * com.tencent.mm) as Android allows: the app is installed or not (on this machine it is not, unless a
 * test installs it through Robolectric's ShadowPackageManager), its supported API level is its
 * meta-data com.tencent.mm.BuildInfo.OPEN_SDK_VERSION, registerApp sends it a broadcast and sendReq
 * starts its entry activity. No answer ever comes back from it, so nothing is paid.
 */
class WXApiImplV10 implements IWXAPI {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    private static final String ACTION_APP_REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";

    private final Context context;
    private String appId;

    WXApiImplV10(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        if (TextUtils.isEmpty(this.appId) || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_APP_REGISTER);
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra("_mmessage_appPackage", context.getPackageName());
        intent.putExtra("_mmessage_content", "weixin://registerapp?appid=" + this.appId);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Only the package's presence is checked; the WeChat SDK also verifies the installed app's
        // signature before treating it as WeChat.
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getWXAppSupportAPI() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(WECHAT_PACKAGE, WECHAT_ENTRY);
        intent.putExtras(bundle);
        // The SDK's message also carries its SDK version and a checksum, which this stub never
        // adds.
        intent.putExtra("_mmessage_appPackage", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
