package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.auth.Scope;

/**
 * Stand-in for HMS's Huawei ID sign-in (com.huawei.hms.support.api.hwid.HuaweiId), which the
 * registry does not serve. No Huawei account is signed in here: signIn answers status 2001 (not
 * signed in) without a follow-up screen, so the caller fails. Only a test's own call to
 * signInForTest(account) makes sign-in answer that account, on a connected client.
 */
public final class HuaweiId {

    /**
     * Not signed in to a Huawei account.
     */
    private static final int SIGN_IN_UNLOGIN = 2001;

    public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<>("HuaweiID.API");

    public static final Scope HUAEWEIID_BASE_SCOPE = new Scope("https://www.huawei.com/auth/account/base.profile");

    public static final HuaweiIdApi HuaweiIdApi = new SignInApi();

    private static SignInHuaweiId signedIn;

    private HuaweiId() {
    }

    /**
     * For tests only: the account sign-in answers from now on, or null for none. No app code calls it.
     */
    public static synchronized void signInForTest(SignInHuaweiId account) {
        signedIn = account;
    }

    static synchronized SignInResult currentResult(boolean connected) {
        if (connected && signedIn != null) {
            return new SignInResult(new Status(0, "success"), signedIn);
        }
        return new SignInResult(new Status(SIGN_IN_UNLOGIN, "未登录华为帐号"), null);
    }

    private static final class SignInApi implements HuaweiIdApi {

        @Override
        public PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
            return new PendingResult<>(currentResult(client != null && client.isConnected()));
        }

        @Override
        public SignInResult getSignInResultFromIntent(Intent data) {
            // data is ignored and the client counted as connected, so this gives the test account
            // or status 2001; HMS reads the result out of data.
            return currentResult(true);
        }
    }
}
