/*
 * Shows story lists in a ViewPager filled by StoryPagerAdapter, with scrollable tabs and a toolbar
 * that offers back navigation and a share menu item. When the playback service reports that
 * something is playing, the pager opens on its second page. Page changes turn on the base
 * activity's gesture only for the first page.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.ui.adapter.StoryPagerAdapter;
import com.elrotro.media.player.PlaybackServiceClient;

public class PlayListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    StoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // toolbar is not declared in this class; it is the inherited field, assigned here before
        // its navigation icon, menu and listeners are set.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The colors are opaque ARGB values: gray for unselected tab text, and orange for selected
        // text and the indicator.
        tabLayout.setTabTextColors(0xff949494, 0xffff7656);
        tabLayout.setSelectedTabIndicatorColor(0xffff7656);
        viewPager.setAdapter(pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        toolbar.inflateMenu(R.menu.play_list);
        // The listener is added before the jump to page 1, so that jump calls onPageSelected(1)
        // and disables the gesture. When nothing is playing, the pager stays on page 0 and
        // onPageSelected is not called at startup.
        viewPager.addOnPageChangeListener(this);
        // Jump to the second tab while something is playing.
        if(PlaybackServiceClient.getInstance(MBKApplication.instance).isPlaying()) viewPager.setCurrentItem(1, false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.share)
                {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("com.elrotro.appstore.pb");
                    sp.setText("com.elrotro.appstore.pb");
                    sp.setImageUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&" +
                        "sec=1531806881730&di=eec1f6beff9a71110ce17b58bc7db7ed&imgtype=0&" +
                        "src=http%3A%2F%2Fforum.xitek.com%2F201110%2F16883%2F1688347%2F1688347_1317554234.jpg");
                    sp.setUrl("http://www.bookshop.example");
                    showShareDialog(sp);
                }
                // Returns true for every menu item, so all menu clicks count as handled, not only
                // share.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The navigation icon is the only view given this listener, so any click here goes back.
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only page 0 enables the gesture; every other page disables it.
        setGestureEnabled(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
