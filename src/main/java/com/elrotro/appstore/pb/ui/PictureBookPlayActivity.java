/*
 * Reuses the H5 screen for picture books. All of the screen's behaviour comes from
 * H5WebViewActivity; start only builds and fires the launching intent.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;

import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

/**
 * Picture book reader: the book's web page in the H5 screen. H5WebViewActivity gives it the
 * translucent theme and hidden system UI, and H5WebViewFragment turns pull to refresh off for it.
 */
public class PictureBookPlayActivity extends H5WebViewActivity {

    /**
     * Common parameters are appended to the url here, as in H5WebViewActivity.start.
     */
    public static void start(Activity activity, String url) {
        // start takes an Activity rather than a Context, so the intent needs no new-task flag to
        // start.
        Intent intent = new Intent(activity, PictureBookPlayActivity.class);
        // The url is stored under the "url" extra only after the common parameters have been added
        // to it.
        intent.putExtra("url", DeviceInfo.appendCommonParams(url));
        activity.startActivity(intent);
    }
}
