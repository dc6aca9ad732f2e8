package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.opensdk.openapi.IWXAPI): the app's link to
 * the WeChat app. Made by WXAPIFactory.
 */
public interface IWXAPI {

    /**
     * The WeChat SDK's IWXAPI also has handleIntent, openWXApp and unregisterApp, which this stub
     * leaves out.
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
