/*
 * Drives Huawei Pay through an HMS HuaweiApiClient bound to one activity: connectAndRun and
 * setFailureCallback store callbacks, connect starts or reuses the connection, and the client's
 * connection events run those callbacks. pay only sends a request while connected; a status of 0
 * opens the cashier page under REQUEST_CODE_PAY, and any other status just shows a toast. The
 * owning activity has to forward its onActivityResult calls to handleActivityResult. That method
 * verifies the signed payment result and sends a local success or failure broadcast, or reconnects
 * after a connection problem resolved under REQUEST_CODE_CONNECTION.
 */
package com.elrotro.appstore.pb.payment;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.SignVerifier;
import com.elrotro.appstore.pb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The client built in the constructor reports to this object as both connection listener and
 * failure listener, so its events arrive in onConnected, onConnectionSuspended and
 * onConnectionFailed.
 */
public class HuaweiPayManager implements
        HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Shared by all instances; a toast posted here runs on the main thread after the current
     * message finishes, even when the caller is already on that thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    BaseActivity activity;
    HuaweiApiClient apiClient;
    /**
     * 是否正在进行错误的解决。需要重连接。
     */
    boolean resolvingError = false;

    /**
     * 连接成功回调
     */
    Runnable connectedCallback;
    /**
     * 连接失败回调
     */
    Runnable failureCallback;

    /**
     * Builds a client with only the pay API and this object as its listeners, then loads the
     * verification key from the application's manifest meta-data.
     */
    public HuaweiPayManager(BaseActivity activity) {
        this.activity = activity;

        // Instance an HuaweiApiClient
        this.apiClient = new HuaweiApiClient.Builder(activity.getApplicationContext())
                .addApi(HuaweiPay.PAY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Bundle.getString returns the inline default when the HUA_WEI_PAY_RSA_KEY_PUBLIC entry is
        // absent; on NameNotFoundException rsaPublicKey keeps its earlier value, which is null
        // until some constructor succeeds.
        try {
            rsaPublicKey = MBKApplication.instance.getPackageManager()
                    .getApplicationInfo(MBKApplication.instance.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("HUA_WEI_PAY_RSA_KEY_PUBLIC",
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgff35+B3T+LxwPbHCMWSQBUYnEv0uycMurbcRtc085AaSbSxiCVAsAzaOPJeydTd5FUaV3hgzVAF0Yf6wQrZ0ZotlteExoXDRrrgJkmrKSGz8dn0hlqTbwKRg4bqZVUOkuIh1Qrxxbi2uUQaTijgsbARjDNt7wVt/cXYmrjvrtTLymjH+p9pET0w95etroQhfN23kb3AhjM/5LACcUZY+Dfvf4mpFD0hu4Q0ojjaoK2dviM5fSif+CWN7alArA7jcub3a//eTUEs5eKLlNNz4gWG8h2IrSnkvwAwnsKDjDzNc5sqsYWABOR8X/arf3hQ9s93+j+QvyMjVhkJ6GhzzwIDAQAB");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始创建连接。
     */
    public void connect() {
        // When already connected, no new connection is made and the stored callback runs at once
        // on the caller's thread; while a connection is pending nothing happens, because
        // onConnected will run the callback.
        if (apiClient.isConnected()) {
            if (connectedCallback != null) connectedCallback.run();
        } else if (!apiClient.isConnecting()) {
            // The outcome arrives later through onConnected or onConnectionFailed.
            apiClient.connect(activity);
        }
    }

    public void disconnect() {
        // Because the callbacks are cleared below, a connection event arriving after this call
        // runs nothing. disconnect clears activity as well.
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }

        if (activity != null) activity = null;

        // 重置了回调
        failureCallback = null;
        connectedCallback = null;
    }

    /**
     * Requires a connected client; otherwise it starts connecting and shows a toast but drops req,
     * so the request has to be sent again once connected, for example from the callback given to
     * connectAndRun.
     */
    public void pay(PayReq req) {
        if (apiClient.isConnected()) {
            // The result callback is delivered on the main looper, so activity is used there on
            // the main thread.
            HuaweiPay.HuaweiPayApi. /* ATTENTION: Call the method after the HuaweiApiClient object onConnected() is called */
                    pay(apiClient, req).setResultCallback(
                    Looper.getMainLooper(),
                    new ResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            handleResult((PayResult) o);
                        }

                        // Only status 0 continues to handleActivityResult; every other code ends
                        // the flow with a toast and sends no broadcast.
                        public void handleResult(PayResult result) {
                            // 判断是否需要拉起支付页面，如果需要，拉起支付页面
                            Status status = result.getStatus();
                            final int statusCode = status.getStatusCode();
                            if (0 == statusCode) {
                                // 0: 成功     拉起支付页面
                                try {
                                    // 在这里调起支付的收银台页面
                                    status.startResolutionForResult(activity, REQUEST_CODE_PAY);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the cashier cannot be started the flow ends here with a
                                    // toast and no failure broadcast.
                                    e.printStackTrace();
                                    ToastUtils.show("支付失败");
                                }
                            } else if (-1 == statusCode) {
                                // -1: 错误
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付失败");
                                    }
                                });
                            } else if (30005 == statusCode) {
                                // 30005:  网络错误
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("网络错误");
                                    }
                                });

                            } else if (30000 == statusCode) {
                                // 30000:  取消支付
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付取消");
                                    }
                                });
                            } else if (30002 == statusCode) {
                                // 30002:  支付超时
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付超时");
                                    }
                                });

                            } else if (30099 == statusCode) {
                                // 30099:  支付错误
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付错误");
                                    }
                                });

                            } else if (30001 == statusCode) {
                                // 30001:  支付参数无效
                                // 此时请检查请求参数
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付参数错误");
                                    }
                                });

                            } else if (30006 == statusCode) {
                                // 30006:  未知错误
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("支付失败，未知错误");
                                    }
                                });
                            } else {
                                // Codes without a branch show only the bare number, e.g. a status
                                // of 12 shows the text 12.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("" + statusCode);
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Connecting here does not retry the payment: onConnected only runs whatever
            // connectedCallback is stored.
            connect();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("华为服务还未连接成功");
                }
            });
        }
    }

    /**
     * Requests with other codes are ignored. A resultCode of -1 is Activity.RESULT_OK.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CODE_PAY == requestCode) {
            // 接收支付收银台页面返回的支付结果
            if (-1 == resultCode) {
                String msg;
                PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(intent);
                if (payResultInfo != null) {
                    if (payResultInfo.getReturnCode() == 0) {
                        // Only these seven fields go into the string that SignVerifier checks
                        // against getSign(); the sign itself stays out of the map, and adding or
                        // renaming a key changes that string.
                        Map<String, Object> params = new HashMap<>();
                        params.put("returnCode", payResultInfo.getReturnCode());
                        params.put("userName", payResultInfo.getUserName());
                        params.put("orderID", payResultInfo.getOrderID());
                        params.put("amount", payResultInfo.getAmount());
                        params.put("errMsg", payResultInfo.getErrMsg());
                        params.put("time", payResultInfo.getTime());
                        params.put("requestId", payResultInfo.getRequestId());
                        // Success is broadcast only when a key was loaded and the signature
                        // matches; a missing key or a mismatch sends the fail broadcast like a
                        // failed payment.
                        if (rsaPublicKey != null
                                && SignVerifier.verify(SignVerifier.toSignString(params), payResultInfo.getSign(), rsaPublicKey)) {
                            // Listeners registered with LocalBroadcastManager get only the action;
                            // these intents carry no extras, so order details are not passed on.
                            LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("com.elrotro.payment_success"));
                            msg = "支付成功";
                        } else {
                            LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                            msg = "支付结果验签失败，请稍后核实订单状态";
                        }
                    } else if (30000 == payResultInfo.getReturnCode()) {
                        msg = "取消支付";
                        LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                    } else {
                        // On Huawei devices the return code is labelled; elsewhere only the bare
                        // code is shown.
                        if (DeviceInfo.isHuawei(MBKApplication.instance)) {
                            msg = "支付失败，错误码：" + payResultInfo.getReturnCode();
                        } else {
                            msg = payResultInfo.getReturnCode() + "";
                        }
                        LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("com.elrotro.payment_fail"));
                    }
                } else {
                    // A null result despite RESULT_OK gives a failure toast without any broadcast.
                    msg = "支付失败";
                }
                ToastUtils.show(msg);
            } else {
                // A non-OK result gives only a toast; no broadcast is sent.
                ToastUtils.show("支付失败");
            }
        } else if (requestCode == REQUEST_CODE_CONNECTION) {
            // The resolution screen has returned, whatever its outcome.
            resolvingError = false;
            if (-1 == resultCode) {
                // A missing extra reads as 0 and so triggers a reconnect; codes other than 0, 13
                // and 8, and any non-OK resultCode, run neither connect nor the failure callback.
                int resultFromConnect = intent.getIntExtra("intent.extra.RESULT", 0);
                if (resultFromConnect == 0) {
                    // connect again
                    connect();
                } else if (13 == resultFromConnect) {
                    ToastUtils.show("取消操作");
                    if (failureCallback != null) failureCallback.run();
                } else if (8 == resultFromConnect) {
                    ToastUtils.show("内部错误，请检查网络状态后重新操作！");
                    if (failureCallback != null) failureCallback.run();
                }
            }
        }
    }

    /**
     * Clearing connectFailed stops setFailureCallback from running a new callback at once after a
     * successful reconnect.
     */
    @Override
    public void onConnected() {
        connectFailed = false;
        if (connectedCallback != null) connectedCallback.run();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Causes 1, 2 and 3 reconnect through connect(); any other cause leaves the client
        // disconnected until the next connect or pay.
        switch (cause) {
            case 1:
            case 2:
            case 3:
                connect();
                break;
            default:
                break;
        }
    }

    /**
     * 是否已经连接失败
     */
    boolean connectFailed;

    /**
     * Resolvable errors hand control to resolveError, whose outcome returns through
     * handleActivityResult under REQUEST_CODE_CONNECTION; the failure callback does not run in
     * that branch.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // 此时，HuaweiApiClient 不可用
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        if (availability.isUserResolvableError(connectionResult.getErrorCode())) {
            //该错误可以进行解决。此时可以调用该方法，通过升级，激活等引导用户解决问题。如果需要在错误解决后再次建立连接，可以在Activity的onActivityResult方法中来处理相关逻辑。
            resolvingError = true;
            availability.resolveError(activity, connectionResult.getErrorCode(), REQUEST_CODE_CONNECTION);
        } else {
            //不能解决的错误
            connectFailed = true;
            // Until a later connection succeeds, any setFailureCallback runs its callback immediately.
            if (failureCallback != null) failureCallback.run();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("连接华为服务失败！！ ");
                }
            });
        }
    }

    /**
     * Static, so every instance shares it and each constructor that reads the meta-data overwrites
     * it.
     */
    static String rsaPublicKey;

    /**
     * 连接并在实现连接后运行 Runnable
     */
    public void connectAndRun(Runnable huaweiPayConnectedCallback) {
        // Replaces any earlier callback, so only the latest runs. It runs on every later
        // onConnected, including reconnects after a suspension or a resolved error, until
        // disconnect clears it.
        this.connectedCallback = huaweiPayConnectedCallback;

        connect();
    }

    /**
     * 设置失败回调；如果已经连接失败，立即运行该回调。
     */
    public void setFailureCallback(Runnable huaweiPayFailureCallback) {
        // Replaces the stored callback; if the last attempt already failed it runs once now, and
        // it can run again on a later failure.
        this.failureCallback = huaweiPayFailureCallback;

        if (connectFailed && huaweiPayFailureCallback != null) huaweiPayFailureCallback.run();
    }

    /**
     * Request codes given to startResolutionForResult and resolveError; the activity must not
     * reuse them for its own requests, or handleActivityResult would treat those results as
     * payment or connection results.
     */
    public static final int REQUEST_CODE_PAY = 4001;
    public static final int REQUEST_CODE_CONNECTION = 5001;
}
