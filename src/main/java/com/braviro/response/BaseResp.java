/*
 * Base for responses: holds the error code, message, transaction and openId read from a Bundle,
 * and leaves getType to subclasses.
 */
package com.braviro.response;

import android.os.Bundle;

public abstract class BaseResp {
    public String transaction;
    public String openId;
    public int errCode;
    public String errStr;

    public abstract int getType();

    public void fromBundle(Bundle b) {
        // A missing key yields 0, and missing strings yield null.
        errCode = b.getInt("_wxapi_baseresp_errcode");
        errStr = b.getString("_wxapi_baseresp_errstr");
        transaction = b.getString("_wxapi_baseresp_transaction");
        openId = b.getString("_wxapi_baseresp_openId");
    }
}
