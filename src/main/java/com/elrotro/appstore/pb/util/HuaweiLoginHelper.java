/*
 * Runs the HMS account sign-in flow for one Activity and reports the outcome through
 * LoginCallback. login stores the callback and connects the HuaweiApiClient. onReady fires once
 * the client is connected, and the caller then calls signIn. Depending on the result's status
 * code, the sign-in result callback either finishes or starts an activity with request code 281,
 * 288 or 289. Fixing a connection error starts one with 280. The host Activity must forward
 * onActivityResult here so those codes can go on to a retry, success or failure. release
 * disconnects and clears the activity and callback, and later results are then dropped.
 */
package com.elrotro.appstore.pb.util;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;

public class HuaweiLoginHelper
        implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Set to null by release. The sign-in result callback checks it to tell whether the helper is
     * still in use.
     */
    private Activity activity;
    private HuaweiApiClient client;
    /**
     * True while a connection-error resolution started with request code 280 is pending. While it
     * is true, further connection failures are ignored. Only the code 280 result in
     * onActivityResult clears it.
     */
    private boolean resolvingError = false;
    /**
     * Replaced on each login and cleared by release. Each use is null-checked, so events after
     * release only show toasts.
     */
    private LoginCallback callback;

    /**
     * onReady means the client is connected and signIn can now be called. onSignedIn passes the
     * account data. onFailed covers every failure branch, though some branches also show a toast.
     */
    public interface LoginCallback {
        void onReady();

        void onSignedIn(SignInHuaweiId signInHuaweiId);

        void onFailed();
    }

    /**
     * The client is built on the application context with the default sign-in options and this
     * object as its connection listener. No connection starts until login.
     */
    public HuaweiLoginHelper(Activity activity) {
        this.activity = activity;

        HuaweiIdSignInOptions signInOptions = new HuaweiIdSignInOptions.Builder(
                HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();

        client = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addApi(HuaweiId.SIGN_IN_API, signInOptions)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void login(LoginCallback callback) {
        this.callback = callback;
        connect();
    }

    /**
     * If the client is already connected, onReady is reported at once. If a connection is in
     * progress, nothing is done and onConnected reports later. Otherwise a connection is started
     * with the activity.
     */
    void connect() {
        if (client.isConnected()) {
            if (callback != null) {
                callback.onReady();
            }
        } else if (!client.isConnecting()) {
            client.connect(activity);
        }
    }


    /**
     * Does nothing when the client is not connected, and in that case no callback fires.
     */
    public void signIn() {
        if (client.isConnected()) {
            HuaweiId.HuaweiIdApi.signIn(activity, client).setResultCallback(new SignInResultCallback());
        }
    }

    /**
     * Errors from disconnect are ignored. The finally block always clears the callback and the
     * activity, so results that arrive later find activity null and are dropped.
     */
    public void release() {
        try {
            if (client != null && client.isConnected() || client.isConnecting()) {
                client.disconnect();
            }
        } catch (Exception e) {

        } finally {
            callback = null;
            activity = null;
        }
    }

    @Override
    public void onConnected() {
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects using the stored activity.
        client.connect(activity);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (resolvingError) {
            return;
        } else if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            resolvingError = true;
            HuaweiApiAvailability.getInstance().resolveError(activity,
                    connectionResult.getErrorCode(),
                    280);
        } else {
            if (callback != null) {
                callback.onFailed();
            }
            ToastUtils.show("连接华为服务失败！！ ");
        }
    }

    /**
     * The host Activity must call this from its own onActivityResult. Codes 281, 288 and 289 come
     * from SignInResultCallback, and 280 comes from onConnectionFailed. Any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 281) {
            if (resultCode == Activity.RESULT_OK) {
                // After 281 succeeds, sign-in is attempted again. A result that is not OK fails.
                signIn();
            } else if (callback != null) {
                callback.onFailed();
            }
        } else if (requestCode == 288) {
            if (resultCode == Activity.RESULT_OK) {
                // For 288, the signed-in account is read from the returned intent instead of from
                // a new signIn call.
                SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                    if (callback != null) {
                        callback.onSignedIn(signInHuaweiId);
                    }
                } else {
                    ToastUtils.show("授权失败:" + result.getStatus().toString());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            } else {
                ToastUtils.show("用户未授权");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } else if (requestCode == 289) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.show("登录成功");
                // A successful 289 result leads to signIn again, and that result goes back through
                // SignInResultCallback.
                signIn();
            } else {
                ToastUtils.show("登录失败");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } else if (requestCode == 280) {
            // Cleared first, so that later connection failures can start another resolution.
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // The extra defaults to 0 when it is absent. 0 leads to a new connect. 13 and 8
                // fail with a toast. Any other value leaves the callback unnotified.
                switch (data.getIntExtra("intent.extra.RESULT", 0)) {
                    case 0:
                        connect();
                        break;
                    case 13:
                        if (callback != null) {
                            callback.onFailed();
                        }
                        ToastUtils.show("取消操作");
                        break;
                    case 8:
                        if (callback != null) {
                            callback.onFailed();
                        }
                        ToastUtils.show("确认网络连接是否正常，进行重试");
                        break;
                }
            } else {
                ToastUtils.show("操作失败");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
    }

    private class SignInResultCallback implements ResultCallback<SignInResult> {
        @Override
        public void onResult(SignInResult result) {
            handleSignInResult(result);
        }

        /**
         * Sends each result on by status code. 2001, 2002 and 2004 start the result's intent with
         * request codes 281, 288 and 289, and each of these fails when there is no intent. 2005
         * and any other code fail at once with a toast.
         */
        public void handleSignInResult(SignInResult result) {
            if (activity == null) {
                // Released while the sign-in ran: the screen has gone and nothing waits.
                return;
            }

            if (result.isSuccess()) {
                SignInHuaweiId signInHuaweiId = result.getSignInHuaweiId();
                if (callback != null) {
                    callback.onSignedIn(signInHuaweiId);
                }
            } else if (2001 == result.getStatus().getStatusCode()) {
                Intent intent = result.getData();
                if (intent != null) {
                    activity.startActivityForResult(intent, 281);
                } else {
                    ToastUtils.show("华为登录失败：" + result.getStatus().getStatusMessage());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            } else if (2002 == result.getStatus().getStatusCode()) {
                Intent intent = result.getData();
                if (intent != null) {
                    activity.startActivityForResult(intent, 288);
                } else {
                    ToastUtils.show("华为登录失败：" + result.getStatus().getStatusMessage());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            } else if (2004 == result.getStatus().getStatusCode()) {
                Intent intent = result.getData();
                if (intent != null) {
                    activity.startActivityForResult(intent, 289);
                } else {
                    ToastUtils.show("华为登录失败：" + result.getStatus().getStatusMessage());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            } else if (2005 == result.getStatus().getStatusCode()) {
                ToastUtils.show("网络异常");
                if (callback != null) {
                    callback.onFailed();
                }
            } else {
                ToastUtils.show("华为登录失败：" + result.getStatus().getStatusMessage());
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
    }

}
