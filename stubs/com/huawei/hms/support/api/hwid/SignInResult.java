package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS's SignInResult (not served): the answer of a sign-in, with the account when it
 * succeeded. No follow-up screen is ever needed here, so getData() is null.
 */
public class SignInResult {

    private final Status status;
    private final SignInHuaweiId account;

    SignInResult(Status status, SignInHuaweiId account) {
        this.status = status;
        this.account = account;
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
        return null;
    }
}
