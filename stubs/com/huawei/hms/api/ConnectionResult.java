package com.huawei.hms.api;

/**
 * Stand-in for HMS's ConnectionResult (not served): why a HuaweiApiClient could not connect.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    /**
     * HMS Core (package com.huawei.hwid) is not installed.
     */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
