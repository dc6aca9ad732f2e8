package com.huawei.hms.support.api.hwid;

/**
 * Stand-in for HMS's SignInHuaweiId (not served): the signed-in Huawei account. Only a test makes
 * one, for HuaweiId.signInForTest.
 */
public class SignInHuaweiId {

    private final String openId;
    private final String photoUrl;

    public SignInHuaweiId(String openId, String photoUrl) {
        this.openId = openId;
        this.photoUrl = photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
