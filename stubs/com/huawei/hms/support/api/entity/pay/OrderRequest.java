package com.huawei.hms.support.api.entity.pay;

/**
 * Stand-in for HMS's OrderRequest (not served): the order query HMSAgent.Pay.getOrderDetail takes.
 * The app fills none of its fields.
 */
public class OrderRequest {
}
