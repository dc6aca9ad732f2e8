package org.devio.takephoto.model;

import android.app.Activity;

/**
 * Stand-in for org.devio.takephoto.model.TContextWrap (TakePhoto, not served): the activity that
 * permission requests are made from.
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
