/*
 * Hosts a web page inside one fragment and passes it a URL and a refresh flag, taken from the
 * launching intent or, after recreation, from the saved state. Static starters build the intent,
 * append common parameters to the URL, and choose between the default orientation and a landscape
 * action. Back presses, activity results and local payment broadcasts are all passed on to the
 * fragment. When the running instance is a PictureBookPlayActivity, it also uses a translucent
 * theme and keeps the system bars hidden on resume and whenever they reappear.
 */
package com.elrotro.appstore.pb.ui.h5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

public class H5WebViewActivity extends BaseActivity {

    /**
     * Created in onCreate and used by the back, result and broadcast forwarding below.
     */
    protected H5WebViewFragment webViewFragment;
    private String url;
    private boolean enableRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the subclass's window is
        // built with it.
        if (this instanceof PictureBookPlayActivity) {
            setTheme(R.style.TranslucentTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        // Only intents carrying the landscape action, as built by startLandscape, lock the screen
        // to landscape; explicit intents from start keep the default orientation.
        if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("com.elrotro.appstore.H5WebViewActivityLandscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (AppCompatTextView) findViewById(R.id.title);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webViewFragment = new H5WebViewFragment();
        Bundle bundle = new Bundle();
        // On first launch both values come from the intent extras; after recreation they come from
        // onSaveInstanceState, so the page URL survives. The refresh flag defaults to true when it
        // is absent, as with startLandscape, which never sets it.
        url = savedInstanceState == null ? getIntent().getStringExtra("url") : savedInstanceState.getString("url");
        bundle.putString("url", url);
        enableRefresh = savedInstanceState == null ? getIntent().getBooleanExtra("isEnableRefresh", true) : savedInstanceState.getBoolean("isEnableRefresh", true);
        bundle.putBoolean("isEnableRefresh", enableRefresh);
        webViewFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, webViewFragment, H5WebViewFragment.class.getSimpleName()).commit();

        if (this instanceof PictureBookPlayActivity) {
            // Whenever the system bars become visible again, for example after a swipe, they are
            // hidden again.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUi(getWindow());
                }
            });
        }

        // Both payment outcomes lead to the same action. The receivers stay registered on the
        // application-wide manager from here until onDestroy unregisters them.
        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(paymentSuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(paymentFailReceiver, new IntentFilter("com.elrotro.payment_fail"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(paymentSuccessReceiver);
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(paymentFailReceiver);
    }

    /**
     * Asks the fragment to handle a back press, which is the same reaction as paymentFailReceiver.
     */
    private BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webViewFragment != null) {
                webViewFragment.onBackPressed();
            }
        }
    };

    private BroadcastReceiver paymentFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webViewFragment != null) {
                webViewFragment.onBackPressed();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the fragment as well as to the base handling.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the two values that onCreate reads back when savedInstanceState is not null.
        outState.putString("url", url);
        outState.putBoolean("isEnableRefresh", enableRefresh);
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        // Common parameters are appended to the URL before it goes into the intent; refresh is
        // always enabled here.
        intent.putExtra("url", DeviceInfo.appendCommonParams(url));
        intent.putExtra("isEnableRefresh", true);
        activity.startActivity(intent);
    }

    public static void startWithRefresh(Activity activity, String url, boolean isEnableRefresh) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        intent.putExtra("url", DeviceInfo.appendCommonParams(url));
        // Same as start, except that the caller decides whether refresh is enabled.
        intent.putExtra("isEnableRefresh", isEnableRefresh);
        activity.startActivity(intent);
    }

    public static void startLandscape(Activity activity, String url) {
        Intent intent = new Intent();
        // An implicit intent limited to this package and resolved by its action rather than by
        // class, so that onCreate can recognise it and lock landscape.
        intent.setAction("com.elrotro.appstore.H5WebViewActivityLandscape");
        intent.setPackage("com.elrotro.appstore.pb");
        intent.putExtra("url", DeviceInfo.appendCommonParams(url));
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. Only when it reports that it did not consume the
        // press does the activity fall back to normal back handling.
        if (!webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof PictureBookPlayActivity) {
            hideSystemUi(getWindow());
        }
    }

    public void hideSystemUi(Window window) {
        int uiOptions;
        // From API 19 the bars are hidden in sticky immersive mode; older versions can only dim
        // them with low profile. LAYOUT_STABLE keeps the content layout from shifting as the bars
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
