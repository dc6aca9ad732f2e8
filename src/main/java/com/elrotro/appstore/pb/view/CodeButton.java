/*
 * Shows either a verification-code button or, in its place, a countdown text for 60 seconds after
 * the last send. lastSendTime is static, so every instance shares one countdown and it survives
 * the view being recreated. startCountdown records the send time and starts a self-repeating
 * runnable that updates the text every second until the window passes, then shows the button
 * again. Attaching to a window resumes a pending countdown, and detaching stops the runnable.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrotro.appstore.pb.R;

/**
 * 验证码按钮
 */

public class CodeButton extends FrameLayout {
    /**
     * Starts at 0, so the elapsed time is far above 60000 ms and the button shows until the first
     * send.
     */
    public static long lastSendTime;
    AppCompatTextView countdownText;
    AppCompatButton codeButton;

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_code, this, true);
        countdownText = findViewById(R.id.countdownText);
        codeButton = findViewById(R.id.codeButton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once 60000 ms or more have passed, the button is shown; otherwise the countdown is
        // resumed.
        if ((System.currentTimeMillis() - lastSendTime) >= 60000) {
            countdownText.setVisibility(View.INVISIBLE);
            codeButton.setVisibility(View.VISIBLE);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            // Remaining seconds are 60 minus whole elapsed seconds: 12500 ms elapsed gives 12, so
            // 48 is shown.
            countdownText.setText(60 - (System.currentTimeMillis() - lastSendTime) / 1000 + "后可重新获取验证码");
            codeButton.setVisibility(View.INVISIBLE);
            // A zero delay runs the task on the next message-loop pass, and from then on it
            // reschedules itself.
            postDelayed(countdownTask, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the runnable would keep rescheduling itself after the view leaves the
        // window.
        removeCallbacks(countdownTask);
    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if ((System.currentTimeMillis() - lastSendTime) >= 60000) {
                countdownText.setVisibility(View.INVISIBLE);
                codeButton.setVisibility(View.VISIBLE);
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(60 - (System.currentTimeMillis() - lastSendTime) / 1000 + "s后可重新获取验证码");
                codeButton.setVisibility(View.INVISIBLE);
                // Reschedules every 1000 ms while inside the 60-second window; the chain ends once
                // the window has passed.
                postDelayed(countdownTask, 1000);
            }
        }
    };

    public void startCountdown() {
        // Clearing any pending run first prevents two chains, which would each update the text
        // every second.
        removeCallbacks(countdownTask);
        lastSendTime = System.currentTimeMillis();
        postDelayed(countdownTask, 0);
    }

    public AppCompatTextView getCountdownTextView() {
        return countdownText;
    }

    public AppCompatButton getCodeButton() {
        return codeButton;
    }

}
