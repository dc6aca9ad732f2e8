package com.huawei.hms.support.api.entity.auth;

/**
 * Stand-in for HMS's Scope (not served): one permission a sign-in asks for.
 */
public class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
