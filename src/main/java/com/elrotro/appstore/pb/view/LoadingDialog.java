/*
 * Shows a loading dialog with a wave spinner and a message line that the back key cannot close.
 * Its views are looked up in onCreate, which runs on the first show. A main-thread handler holds a
 * dismiss task, and both dismiss and cancel clear it.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.elrotro.appstore.pb.R;

public class LoadingDialog extends Dialog {
    private SpinKitView spinKitView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit);
        spinKitView.setIndeterminateDrawable(new Wave());
        messageView = (TextView) findViewById(R.id.msg);
    }

    public void showMessage(CharSequence msg) {
        // show() runs first so that onCreate has set messageView before the text is written.
        super.show();
        messageView.setText(msg);
        // Clearing the pending task keeps a dismiss scheduled for an earlier showing from closing
        // this one.
        mainHandler.removeCallbacks(dismissRunnable);
        if (autoDismiss) {
            mainHandler.postDelayed(dismissRunnable, 10L);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mainHandler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void cancel() {
        super.cancel();
        mainHandler.removeCallbacks(dismissRunnable);
    }

    /**
     * The handler is static on the main looper and shared by all instances. Callbacks are removed
     * per runnable, so each dialog clears only its own task.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean autoDismiss;
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed so loading cannot be closed by the user
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
