/*
 * Bottom sheet offering two share targets. A tap dismisses the dialog and passes the chosen
 * platform's NAME constant to the listener, while Cancel only dismisses. When it is created from
 * MusicPlayActivity, the dialog window gets immersive system-UI flags so the navigation bar stays
 * hidden over that screen. show() pins the window to the bottom edge at the width of the shorter
 * screen side.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {


    public ShareDialog(Context context) {
        super(context, R.style.BottomDialog);
        if (context instanceof MusicPlayActivity){
            // Flags are set on the dialog's own window decor before the content is inflated.
            applyImmersiveFlags(getWindow());
        }
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechatmoments).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    /**
     * Hides the navigation bar and lays content out behind it. KitKat and later use sticky
     * immersive mode, so the bars hide again after a swipe; older levels fall back to low-profile.
     */
    public void applyImmersiveFlags(Window window) {
        int ui = 0;
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        decorView.setSystemUiVisibility(ui);
    }
    @Override
    public void show() {
        // Window attributes are changed after the dialog is shown.
        super.show();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The shorter side gives full width in portrait, such as 1080 on 1080x1920, and a centered
        // strip of the same width in landscape.
        layoutParams.width = Math.min(size.x, size.y);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the listener runs; without a listener, a tap only closes it.
        dismiss();
        switch (view.getId()) {
            case R.id.wechat:
                if (listener!=null){
                    listener.onSelected(Wechat.NAME);
                }
                break;
            case R.id.wechatmoments:
                if (listener!=null){
                    listener.onSelected(WechatMoments.NAME);
                }
                break;
        }
    }

    /**
     * Receives the platform NAME chosen by a tap; it may be null.
     */
    OnShareSelectListener listener;

    public void setListener(OnShareSelectListener listener) {
        this.listener = listener;
    }

    public interface OnShareSelectListener {
        void onSelected(String name);
    }
}
