/*
 * Fullscreen launch screen that waits 1500 ms, then shows a splash fragment if one is active or
 * moves on. goNext shows the guide fragment or opens the main or account screen, depending on the
 * guide flag and login state. The static SplashFragment.resumed flag skips the wait once the
 * splash has run.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.util.SplashCache;

public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate, because requestWindowFeature
        // must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        super.onCreate(savedInstanceState);

        // If the splash has already been shown, for example when the activity is recreated,
        // routing happens at once.
        if (SplashFragment.resumed) {
            goNext();
        }
    }

    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the inherited handler after the delay; the splash fragment is shown only
            // when SplashCache has an active splash.
            if (!SplashFragment.resumed) {
                // 判断是否显示闪屏
                if (SplashCache.getInstance(MBKApplication.instance).loadActiveSplash() != null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new SplashFragment(), SplashFragment.class.getName()).commit();
                } else {
                    goNext();
                }
            } else {
                goNext();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (!SplashFragment.resumed) {
            // onPause removes this post, so leaving within 1500 ms cancels routing until the next
            // resume.
            handler.postDelayed(launchRunnable, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        handler.removeCallbacks(launchRunnable);
    }

    public void goNext() {
        // A false isShowUserGuide leads to the guide fragment; otherwise login state picks the
        // next screen and this one finishes with a fade.
        if (!isShowUserGuide()) {
            showGuideFragment();
        } else {
            if (isUserLogin()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                startActivity(new Intent(this, AccountMainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    private void showGuideFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new GuideFragment(), GuideFragment.class.getName()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses are consumed, so the user cannot leave the launch screen with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;

        return super.onKeyDown(keyCode, event);
    }
}
