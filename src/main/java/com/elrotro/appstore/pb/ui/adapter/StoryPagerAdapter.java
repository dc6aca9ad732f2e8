/*
 * Provides a two-page fragment pager. Each getItem call builds a new play list fragment for
 * position 0 and a new story play fragment for any other position, and the pages carry the same
 * titles as the home pager's pages.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elrotro.appstore.pb.ui.PlayListFragment;
import com.elrotro.appstore.pb.ui.StoryPlayFragment;

public class StoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter{

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0? new PlayListFragment() : new StoryPlayFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0? "绘本故事":"悄悄话/晚安故事";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
