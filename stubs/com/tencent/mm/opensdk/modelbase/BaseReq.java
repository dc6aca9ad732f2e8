package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.opensdk.modelbase.BaseReq): a request sent
 * to the WeChat app. The served SDK needs the WeChat app, so stand-ins take its place.
 */
public abstract class BaseReq {

    public abstract int getType();

    public abstract boolean checkArgs();

    /**
     * Only the command type is bundled; the WeChat SDK's BaseReq also has transaction and openId
     * fields and bundles them, which this stub lacks.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
    }
}
