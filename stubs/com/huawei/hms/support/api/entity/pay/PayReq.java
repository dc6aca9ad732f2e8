package com.huawei.hms.support.api.entity.pay;

/**
 * Stand-in for HMS's PayReq (not served): a pay request, filled from the order the server made.
 */
public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String country;
    public String currency;
    public int validTime;
    public String urlVer;
    public int sdkChannel;
    public String url;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
}
