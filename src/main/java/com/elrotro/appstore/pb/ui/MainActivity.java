/*
 * Main screen: a three-page ViewPager kept in step with a bottom navigation bar, so choosing a tab
 * moves the pager and swiping re-selects the tab. On Huawei devices it connects the HMS agent and,
 * once connected, checks for updates and queries order details. Popup ads arrive from the shared
 * PopupManager through onPopup. While the activity is not resumed they are parked in pendingPage,
 * and a task posted three seconds after each onResume either shows the parked ad or asks the
 * manager to load a new one.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.AdInfo;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewFragment;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.PopupManager;
import com.elrotro.appstore.pb.view.AdPopupDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 *
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener, ConnectHandler, PopupManager.PopupListener {

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;

    private MainPagerAdapter pagerAdapter;
    private boolean resumed;
    private AdInfo pendingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 21 and later the app draws the system bar backgrounds itself, which lets it
        // colour the navigation bar white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        super.onCreate(savedInstanceState);
        // HMS work only runs on Huawei devices, and any exception from the agent is swallowed so
        // the screen still opens.
        try {
            if (DeviceInfo.isHuawei(getApplicationContext())) {
                HMSAgent.connect(this, this);
            }
        } catch (Exception e) {
        }
        // The listener is registered here and removed in onDestroy, so popups can also arrive
        // while paused; onPopup then parks them.
        PopupManager.getInstance(MBKApplication.instance).addListener(this);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewPager);
        // With only three pages, a limit of 2 keeps every page attached once created, so switching
        // tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(2);
        bottomNavigation = findViewById(R.id.BottomNavigationView);

        viewPager.addOnPageChangeListener(this);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        // The list order fixes the page indexes as 0 home, 1 web page and 2 me, and
        // onNavigationItemSelected and onPageSelected hard-code the same mapping.
        List<BaseFragment> list = new ArrayList<>(3);
        list.add(new HomeFragment());
        H5WebViewFragment mHLYFragment = new H5WebViewFragment();
        list.add(mHLYFragment);
        Bundle args = new Bundle();
        // The shop URL gets the common device parameters appended and reaches the web fragment
        // through its "url" argument.
        args.putString("url", DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/index.html"));
        mHLYFragment.setArguments(args);
        list.add(new MeFragment());

        pagerAdapter.setFragments(list);
        viewPager.setAdapter(pagerAdapter);

        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void onConnect(int rst) {
        try {
            // Only a result of 0 leads on to the update check, which is also skipped if the
            // activity is already finishing.
            if (rst == 0 && !isFinishing()) {
                HMSAgent.checkUpdate(this);
            }
        } catch (Exception e) {
        }
        if (rst == 0) {
            try {
                HMSAgent.Pay.getOrderDetail(new OrderRequest(), null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Tapping home while page 0 is already shown calls the shown home page's onRetry. Any item
        // other than home or mly maps to page 2.
        if (item.getItemId() == R.id.home && viewPager.getCurrentItem() == 0) {
            ((HomeFragment) pagerAdapter.getItem(0)).onRetry();
        }
        viewPager.setCurrentItem(item.getItemId() == R.id.home ? 0 : item.getItemId() == R.id.mly ? 1 : 2);
        return true;

    }

    @Override
    public void onPageSelected(int position) {
        // setSelectedItemId also fires the item-selected listener, which then asks the pager for
        // the page it is already on.
        bottomNavigation.setSelectedItemId(position == 0 ? R.id.home : 1 == position ? R.id.mly : R.id.my);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves pages from a list set through setFragments, which must happen before the adapter is
     * attached; getCount reports 0 for a null list, but getItem reads the list directly.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public void setFragments(List<BaseFragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the fragment manager hands back its restored page instead of
            // getItem's, so the list keeps the page that is shown.
            Object fragment = super.instantiateItem(container, position);
            fragments.set(position, (BaseFragment) fragment);
            return fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Removing first leaves at most one pending task, so a second resume within three seconds
        // restarts the delay instead of running the task twice.
        handler.removeCallbacks(pendingPageTask);
        handler.postDelayed(pendingPageTask, 3000);
    }

    @Override
    protected void onPause() {
        // Cancelling on pause keeps the popup task from running while the activity is in the
        // background.
        handler.removeCallbacks(pendingPageTask);
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PopupManager.getInstance(MBKApplication.instance).removeListener(this);
    }

    @Override
    public void onPopup(AdInfo page) {
        // When not resumed, a newer popup overwrites any already parked one, so only the latest is
        // shown after the next resume.
        if (resumed) {
            openPage(page);
        } else {
            pendingPage = page;
        }
    }

    void openPage(AdInfo page) {
        // Open mode picks the presentation: 0, 1 and 4 show the ad dialog, 2 opens the URL in a
        // landscape web activity and 3 in a normal one; any other value does nothing.
        if (page.getOpenMode() == 0 || 4 == page.getOpenMode() || 1 == page.getOpenMode()) {
            new AdPopupDialog(this).showAd(page);
        } else if (2 == page.getOpenMode()) {
            H5WebViewActivity.startLandscape(this, page.getUrl());
        } else if (3 == page.getOpenMode()) {
            H5WebViewActivity.start(this,page.getUrl());
        }
    }

    Runnable pendingPageTask = new Runnable() {
        @Override
        public void run() {
            // A parked popup is shown and cleared. With none parked, the manager is asked to load
            // one, and its result comes back through onPopup while the activity is still resumed.
            if (pendingPage != null) {
                openPage(pendingPage);
                pendingPage = null;
            } else {
                PopupManager.getInstance(MainActivity.this).loadPopup();
            }
        }
    };
}
