/*
 * Checks the version screen reached from the me tab: the version shown, the up-to-date answer, and
 * the update offer. The server stub's update offer is switched on only around the second check and
 * withdrawn in finally, so later checks see no update. Accepting the update goes through a
 * simulated storage permission request. Only then is the download queued with DownloadManager, and
 * its id is recorded in the download preferences under the APK's full URL.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.view.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The version check, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountVersionTest {

    @Test
    public void theVersionIsShownAndANewerOneOffersTheUpdateWhichQueuesTheDownload() throws Exception {
        AccountFlows f = new AccountFlows();
        f.openMeTab("13700000051");
        f.click(R.id.versionLayout);
        AppVersionActivity version = f.awaitScreen(AppVersionActivity.class);
        // This is the version text as the app shows it for this build.
        assertEquals("1.0.1.180726", ((TextView) version.findViewById(R.id.versionText)).getText().toString());

        f.click(R.id.checkUpdateButton);
        f.awaitToast("已是最新版本");
        // The up-to-date path shows a toast and opens no UpdateDialog.
        assertNull(AccountFlows.dialog(UpdateDialog.class));

        // The server offers an update with this message and an APK path relative to its base URL;
        // the dialog later shows this message.
        TestMBKApplication.server.offerUpdate(2, 0, "修复了一些问题", "upload/pb-2.apk");
        try {
            f.click(R.id.checkUpdateButton);
            f.awaitToast("发现新版本");
        } finally {
            TestMBKApplication.server.withdrawUpdate();
        }
        UpdateDialog update = AccountFlows.dialog(UpdateDialog.class);
        assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.updateMessageText)).getText().toString());
        // The quit button is visible in the dialog for this offer.
        assertEquals(View.VISIBLE, update.findViewById(R.id.updateQuit).getVisibility());

        update.findViewById(R.id.updateButton).performClick();
        // Runs scheduled work so the permission request is sent before it is inspected.
        f.driver.run(300);
        // the system's part: the user grants the storage permission asked for
        Intent ask = f.driver.outside.get(f.driver.outside.size() - 1);
        // The last intent sent outside the app must be the system's permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Granting on the shadow app alone does not notify the activity. receiveResult delivers
        // the result the system would send, with the names and grant results in matching order.
        shadowOf(f.driver.app).grantPermissions(asked);
        shadowOf(version).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        f.driver.run(300);

        // Once permission is granted, the dialog is dismissed.
        assertFalse(update.isShowing());
        String url = TestMBKApplication.server.baseUrl() + "upload/pb-2.apk";
        // The download id is stored under the full APK URL; -1 is the default returned when
        // nothing was stored.
        long id = f.driver.app.getSharedPreferences("download", Context.MODE_PRIVATE).getLong(url, -1);
        DownloadManager downloads = (DownloadManager) f.driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The queued request targets the APK URL and uses the Android package archive MIME type.
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
    }
}
