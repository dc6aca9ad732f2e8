package com.wxsdk.open.sdk.api;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for com.wxsdk.open.sdk.api.WxAppChecker, the renamed WeChat SDK entry that AppRegister
 * calls: getInstance(context, appId).register(id) is
 * WXAPIFactory.createWXAPI(context, appId).registerApp(id), on the WeChat stand-in.
 */
public class WxAppChecker {

    private final IWXAPI api;

    private WxAppChecker(IWXAPI api) {
        this.api = api;
    }

    public static WxAppChecker getInstance(Context context, String appId) {
        return new WxAppChecker(WXAPIFactory.createWXAPI(context, appId));
    }

    /**
     * False when WeChat is not installed, as on this machine.
     */
    public boolean register(String appId) {
        return api.registerApp(appId);
    }
}
