package com.huawei.hms.api;

/**
 * Stand-in for HMS's Api (com.huawei.hms.api.Api), which the registry does not serve: names one
 * service (sign-in, pay) a HuaweiApiClient is built with. O is the type of its options.
 */
public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        /**
         * Options type of a service that takes none.
         */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
