/*
 * Shows a bottom sheet with two choice buttons and a cancel button. The dialog is its own click
 * listener for the two choices: it closes first, then forwards the clicked view. The view's id
 * tells the listener which choice was picked.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;

/**
 * Avatar source picker. button1 (camera) and button2 (gallery) close the dialog and are passed on
 * to the listener; cancel only closes it.
 */
public class HeadPortraitDialog extends Dialog implements View.OnClickListener {

    /**
     * Package-private and optional. With no listener set, a choice just closes the dialog.
     */
    View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public HeadPortraitDialog(Context context) {
        super(context, R.style.BottomDialog);
        // Tapping outside closes the dialog the same way cancel does, and the listener is never
        // called.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_head_portrait);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The sizing runs on every show, after super.show, so a screen size change between shows
        // is picked up.
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Uses the shorter screen side, so the sheet keeps phone width in landscape. For example,
        // a 1080x1920 display gives a width of 1080 in both orientations.
        layoutParams.width = Math.min(size.x, size.y);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Dismisses before forwarding, so a listener that opens the camera or gallery does it with
        // the dialog already closing.
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
