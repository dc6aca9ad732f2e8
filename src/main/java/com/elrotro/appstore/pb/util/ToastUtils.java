/*
 * Shows a long custom toast built from layout_toast, with the message in its content view. Any
 * toast still showing is cancelled first. Null or empty messages are ignored, and every exception
 * is swallowed.
 */
package com.elrotro.appstore.pb.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;

public class ToastUtils {
    /**
     * Holds the last toast shown, so that the next call can cancel it before replacing it.
     */
    static Toast toast;

    public static void show(CharSequence message) {
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(MBKApplication.instance);
            View view = View.inflate(MBKApplication.instance, R.layout.layout_toast, null);
            TextView contentView = (TextView) view.findViewById(R.id.content);
            contentView.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            //ignore
        }
    }

}
