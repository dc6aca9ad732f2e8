/*
 * Helpers the Services tests use to set up the device: a signed-in user whose phone number is
 * stored in preferences, and packages the package manager reports as installed.
 */
package com.elrotro.appstore.pb.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.content.pm.PackageInfo;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.util.MkbPreferences;

import org.robolectric.RuntimeEnvironment;

/**
 * What the Services tests share: a signed-in user and apps installed on the device.
 */
final class ServicesTests {

    /** Signs a new user up on the stand-in server and stores the session as the login screens do. */
    static String[] login(String phone) throws Exception {
        // Returns what AppDriver.signIn gives; callers use index 0 as the uid and index 1 as the
        // token in URLs and server calls.
        String[] user = new AppDriver().signIn(phone);
        // Stored under the key the page bridge reads for getValue("user", "phone"), as checked in
        // ServicesWebTest.
        MkbPreferences.putString(RuntimeEnvironment.getApplication(), "SP_KEY_USER_PHONE", phone);
        return user;
    }

    /** Installs another app on the device, with the meta-data it declares. */
    static void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // metaData may be null; callers that need no meta-data pass null.
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private ServicesTests() {
    }
}
