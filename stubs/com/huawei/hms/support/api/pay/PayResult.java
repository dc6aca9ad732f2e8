package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS's PayResult (not served): the answer of HuaweiPayApi.pay.
 */
public class PayResult {

    private final Status status;

    PayResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
