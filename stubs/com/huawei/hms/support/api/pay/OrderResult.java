package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for HMS's OrderResult (not served): the answer of an order query.
 */
public class OrderResult {

    private final Status status;

    public OrderResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
