package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.pay.OrderResult;

/**
 * Stand-in for the HMS agent (com.huawei.android.hms.agent.HMSAgent), which the registry does not
 * serve. connect answers 0 on the main looper when HMS Core is installed (HuaweiApiAvailability),
 * otherwise ConnectionResult.SERVICE_MISSING. No HMS Core update is offered here, and no order is
 * kept, so an order query answers -1 (not found).
 */
public final class HMSAgent {

    private static final int ORDER_NOT_FOUND = -1;

    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(final Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnect(availability(activity));
                }
            }
        });
    }

    /**
     * HMS Core is never out of date here, so there is nothing to offer.
     */
    public static void checkUpdate(Activity activity) {
    }

    private static int availability(Context context) {
        if (context == null) {
            return ConnectionResult.SERVICE_MISSING;
        }
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
    }

    public static final class Pay {

        private Pay() {
        }

        public static void getOrderDetail(OrderRequest request, final GetOrderHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (handler == null) {
                        return;
                    }
                    int rst = availability(application);
                    if (rst != ConnectionResult.SUCCESS) {
                        handler.onResult(rst, null);
                    } else {
                        handler.onResult(ORDER_NOT_FOUND, new OrderResult(new Status(ORDER_NOT_FOUND, "order not found")));
                    }
                }
            });
        }
    }
}
