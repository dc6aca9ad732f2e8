package com.huawei.android.hms.agent.common.handler;

/**
 * Stand-in for the HMS agent's ConnectHandler (not served): the answer of HMSAgent.connect, 0 when
 * connected.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
