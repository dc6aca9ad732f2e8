package com.huawei.hms.support.api.hwid;

/**
 * Stand-in for HMS's HuaweiIdSignInOptions (not served): what a Huawei ID sign-in asks for. The
 * app uses the default set as it is.
 */
public class HuaweiIdSignInOptions {

    public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions();

    private HuaweiIdSignInOptions() {
    }

    public static final class Builder {

        /**
         * The options given are ignored; HMS's builder starts from them.
         */
        public Builder(HuaweiIdSignInOptions options) {
        }

        public HuaweiIdSignInOptions build() {
            return new HuaweiIdSignInOptions();
        }
    }
}
