package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for HMS's HuaweiApiAvailability (not served). HMS is available when the HMS Core app
 * (package com.huawei.hwid) is installed; a test installs it with its own call to Robolectric's
 * ShadowPackageManager. Nothing here can install or update HMS Core, so no error is resolvable.
 */
public class HuaweiApiAvailability {

    static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    /**
     * ConnectionResult.SUCCESS or ConnectionResult.SERVICE_MISSING.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            // Presence alone is checked here, so an outdated HMS Core still gives SUCCESS; HMS
            // also checks its version.
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * No error is resolvable here (see isUserResolvableError), so no resolution screen is started.
     */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
