package com.elrotro.appstore.pb.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wxsdk.open.sdk.api.WxAppChecker;
import com.elrotro.appstore.pb.util.DeviceInfo;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-registers the WeChat app id from DeviceInfo every time this receiver fires.
        WxAppChecker.getInstance(context, null).register(DeviceInfo.getWxAppId(context));
    }
}
