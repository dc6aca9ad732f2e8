/*
 * Hosts AccountFragment full-screen in a title-less window with translucent system bars, and
 * passes activity results through to that fragment.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.pb.base.BaseActivity;

public class AccountMainActivity extends BaseActivity {

    AccountFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, which is
        // why this runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#fffde5c4"));
        }

        super.onCreate(savedInstanceState);

        // The new fragment is also kept in the field so that results can be passed on to it; it is
        // tagged with its class name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment = new AccountFragment(), AccountFragment.class.getName())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is null only if a result arrives before onCreate has assigned it.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
