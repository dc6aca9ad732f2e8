package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Stand-in for HMS's HuaweiPayApi (not served): the pay calls, reached through
 * HuaweiPay.HuaweiPayApi.
 */
public interface HuaweiPayApi {

    PendingResult<PayResult> pay(HuaweiApiClient client, PayReq request);

    PayResultInfo getPayResultInfoFromIntent(Intent data);
}
