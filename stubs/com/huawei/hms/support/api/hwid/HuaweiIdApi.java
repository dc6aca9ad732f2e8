package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for HMS's HuaweiIdApi (not served): the Huawei ID sign-in calls, reached through
 * HuaweiId.HuaweiIdApi.
 */
public interface HuaweiIdApi {

    PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client);

    SignInResult getSignInResultFromIntent(Intent data);
}
