package com.elrotro.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for com.elrotro.network.PaySdk, the wrapper over the nearme (OPPO) game pay SDK, which
 * is not in this repo. It is configured only when that SDK (com.nearme.game.sdk.GameCenterSDK) is
 * on the class path, which it never is here. pay answers onFailure on the main looper: not
 * configured (-1), or not paid (-2). Only a test's own call to succeedNextPayForTest makes the next
 * pay answer onSuccess.
 */
public class PaySdk {

    private static final int NOT_CONFIGURED = -1;
    private static final int NOT_PAID = -2;

    private static PaySdk instance;
    private static String nextSuccess;

    private PaySdk() {
    }

    public static synchronized PaySdk getInstance(Context context) {
        if (instance == null) {
            instance = new PaySdk();
        }
        return instance;
    }

    /**
     * For tests only: the next pay answers onSuccess(msg). No app code calls it.
     */
    public static synchronized void succeedNextPayForTest(String msg) {
        nextSuccess = msg;
    }

    public boolean isConfigured() {
        try {
            Class.forName("com.nearme.game.sdk.GameCenterSDK", false, PaySdk.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void pay(Map<String, Object> data, final PayCallback callback) {
        final String success;
        synchronized (PaySdk.class) {
            success = nextSuccess;
            nextSuccess = null;
        }
        final boolean configured = isConfigured();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    callback.onSuccess(success);
                } else if (!configured) {
                    callback.onFailure("支付未配置", NOT_CONFIGURED);
                } else {
                    callback.onFailure("支付未完成", NOT_PAID);
                }
            }
        });
    }

    public interface PayCallback {
        void onSuccess(String msg);

        void onFailure(String msg, int code);
    }
}
