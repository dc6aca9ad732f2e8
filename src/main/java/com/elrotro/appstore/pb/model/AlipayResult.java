/*
 * Holds the alipay_trade_app_pay_response object of a payment result; the field name equals the
 * JSON key, which is how the parsers match it.
 */
package com.elrotro.appstore.pb.model;

/**
 * Result payload of an Alipay app payment, read with fastjson and with Gson.
 */
public class AlipayResult {
    private Response alipay_trade_app_pay_response;

    public Response getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public void setAlipay_trade_app_pay_response(Response alipay_trade_app_pay_response) {
        this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
    }

    public AlipayResult() {
    }

    /**
     * The gateway's answer; msg explains the code.
     */
    public static class Response {
        /**
         * Only msg is mapped; other keys in that object are dropped on parsing.
         */
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
