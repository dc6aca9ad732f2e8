/*
 * Base of requests kept in a Bundle: subclasses give the command type and the validity check, and
 * the base writes and reads transaction and openId.
 */
package com.braviro.response;

import android.os.Bundle;

public abstract class MessageReqBase {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean isValid();

    public void toBundle(Bundle b) {
        b.putInt("_wxapi_command_type", getType());
        b.putString("_wxapi_basereq_transaction", transaction);
        b.putString("_wxapi_basereq_openid", openId);
    }

    /**
     * The command type written by toBundle is not read back; getType supplies it.
     */
    public void fromBundle(Bundle b) {
        transaction = b.getString("_wxapi_basereq_transaction");
        openId = b.getString("_wxapi_basereq_openid");
    }
}
