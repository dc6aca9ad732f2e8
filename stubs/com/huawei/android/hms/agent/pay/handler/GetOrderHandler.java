package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

/**
 * Stand-in for the HMS agent's GetOrderHandler (not served): the answer of
 * HMSAgent.Pay.getOrderDetail.
 */
public interface GetOrderHandler {
    void onResult(int rst, OrderResult result);
}
