/*
 * Wraps an answer whose info is a plain string, read and set directly with no nested Info class.
 */
package com.elrotro.appstore.pb.model;

/**
 * Answer whose info is a single string, such as the code createShareOrder returns.
 */
public class StringResponse extends BaseResponse {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public StringResponse() {
    }
}
