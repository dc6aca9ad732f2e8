package com.huawei.hms.support.api.client;

/**
 * Stand-in for HMS's ResultCallback (not served): receives the result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
