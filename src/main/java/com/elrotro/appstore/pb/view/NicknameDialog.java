/*
 * Asks for a nickname and hands the trimmed text to a listener when OK is pressed. Either button
 * closes the dialog and clears the field.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;

public class NicknameDialog extends Dialog implements View.OnClickListener {

    AppCompatEditText nicknameInput;
    NicknameListener listener;

    public void setListener(NicknameListener listener) {
        this.listener = listener;
    }

    public NicknameDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_nickname);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        nicknameInput = (AppCompatEditText) findViewById(R.id.AppCompatEditText);
    }

    @Override
    public void show() {
        super.show();
        // The size is applied after super.show(). The width is 90% of the shorter screen side and
        // the height is three quarters of that, so a 1080x1920 screen gives 972 by 729.
        Point screenSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(screenSize);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (Math.min(screenSize.x, screenSize.y) * 0.9F);
        params.height = params.width * 3 / 4;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the text before the field is cleared. Touching outside cancels without
        // reaching this handler, so the text stays.
        dismiss();
        if (v.getId() == R.id.okButton && listener != null) {
            listener.onConfirm(nicknameInput.getText().toString().trim());
        }
        if (nicknameInput != null) {
            nicknameInput.setText(null);
        }
    }

    public interface NicknameListener {
        void onConfirm(String nickname);
    }
}
