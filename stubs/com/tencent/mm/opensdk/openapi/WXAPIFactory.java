package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi.WXAPIFactory). The
 * served SDK needs the WeChat app, so stand-ins take its place; see WXApiImplV10.
 */
public class WXAPIFactory {

    /**
     * The WeChat SDK also has an overload taking a checkSignature flag, which is absent here.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImplV10(context, appId);
    }
}
