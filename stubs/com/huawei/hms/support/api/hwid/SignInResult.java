package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS's SignInResult (not served): the answer of a sign-in, with the account when it
 * succeeded and the Intent of a follow-up screen when one is needed.
 */
public class SignInResult {

    private final Status status;
    private final SignInHuaweiId account;
    private final Intent data;

    SignInResult(Status status, SignInHuaweiId account, Intent data) {
        this.status = status;
        this.account = account;
        this.data = data;
    }

    public boolean isSuccess() {
        return status.getStatusCode() == 0 && account != null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return account;
    }

    public Status getStatus() {
        return status;
    }

    public Intent getData() {
        return data;
    }
}
