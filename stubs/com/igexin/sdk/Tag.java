package com.igexin.sdk;

/**
 * Stand-in for Getui's Tag (com.igexin.sdk.Tag), which the registry does not serve: one tag name
 * for PushManager.setTag.
 */
public class Tag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
