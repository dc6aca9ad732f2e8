package com.elrotro.appstore.pb;

/**
 * Build constants. H5WebViewFragment's getBuildConfig bridge reads them by field name. The flavor,
 * build type and version name are the ones MBKPushIntentService tags the device with.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elrotro.appstore.pb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "xiaomi";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.1.180726";
}
