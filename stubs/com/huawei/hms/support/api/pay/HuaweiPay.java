package com.huawei.hms.support.api.pay;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Stand-in for HMS's in-app pay (com.huawei.hms.support.api.pay.HuaweiPay), which the registry does
 * not serve. Nothing is paid here: pay answers -1 when the client is not connected, 30001 when a
 * required field of the request is empty, and otherwise 30000 (not paid), with no cashier.
 * Only a test's own call to payForTest(info) makes the next pay answer status 0 with a cashier
 * Intent; started for a result, the cashier is to be answered by the test with that same Intent,
 * from which getPayResultInfoFromIntent reads info back. The app's own signature check still
 * decides whether that counts as paid.
 */
public final class HuaweiPay {

    private static final int PAY_STATE_CANCEL = 30000;
    private static final int PAY_STATE_PARAM_ERROR = 30001;
    private static final String ACTION_CASHIER = "com.huawei.hms.pay.CASHIER";

    public static final Api<Api.ApiOptions.NoOptions> PAY_API = new Api<>("HuaweiPay.API");

    public static final HuaweiPayApi HuaweiPayApi = new PayApi();

    private static PayResultInfo nextResult;

    private HuaweiPay() {
    }

    /**
     * For tests only: the next pay opens a cashier that returns info. No app code calls it.
     */
    public static synchronized void payForTest(PayResultInfo info) {
        nextResult = info;
    }

    static synchronized PayResultInfo takeNextResult() {
        PayResultInfo info = nextResult;
        nextResult = null;
        return info;
    }

    private static final class PayApi implements HuaweiPayApi {

        @Override
        public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq request) {
            Status status;
            PayResultInfo info;
            if (client == null || !client.isConnected()) {
                status = new Status(-1, "HuaweiApiClient is not connected");
            } else if ((info = takeNextResult()) != null) {
                Intent cashier = new Intent(ACTION_CASHIER);
                cashier.putExtra("returnCode", info.getReturnCode());
                cashier.putExtra("userName", info.getUserName());
                cashier.putExtra("orderID", info.getOrderID());
                cashier.putExtra("amount", info.getAmount());
                cashier.putExtra("errMsg", info.getErrMsg());
                cashier.putExtra("time", info.getTime());
                cashier.putExtra("requestId", info.getRequestId());
                cashier.putExtra("sign", info.getSign());
                status = new Status(0, "success", cashier);
            } else if (request == null || TextUtils.isEmpty(request.productName) || TextUtils.isEmpty(request.productDesc)
                    || TextUtils.isEmpty(request.merchantId) || TextUtils.isEmpty(request.applicationID)
                    || TextUtils.isEmpty(request.amount) || TextUtils.isEmpty(request.requestId)
                    || TextUtils.isEmpty(request.sign)) {
                status = new Status(PAY_STATE_PARAM_ERROR, "pay request is missing a required field");
            } else {
                status = new Status(PAY_STATE_CANCEL, "not paid");
            }
            return new PendingResult<>(new PayResult(status));
        }

        @Override
        public PayResultInfo getPayResultInfoFromIntent(Intent data) {
            if (data == null || !ACTION_CASHIER.equals(data.getAction()) || !data.hasExtra("returnCode")) {
                return null;
            }
            PayResultInfo info = new PayResultInfo();
            info.setReturnCode(data.getIntExtra("returnCode", -1));
            info.setUserName(data.getStringExtra("userName"));
            info.setOrderID(data.getStringExtra("orderID"));
            info.setAmount(data.getStringExtra("amount"));
            info.setErrMsg(data.getStringExtra("errMsg"));
            info.setTime(data.getStringExtra("time"));
            info.setRequestId(data.getStringExtra("requestId"));
            info.setSign(data.getStringExtra("sign"));
            return info;
        }
    }
}
