/*
 * Registers the app with the WeChat open SDK each time this receiver gets a broadcast, using the
 * app id DeviceInfo reads from the context.
 */
package com.elrotro.appstore.pb.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrotro.appstore.pb.util.DeviceInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp(DeviceInfo.getWxAppId(context));
    }
}
