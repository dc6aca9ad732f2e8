/*
 * Feeds a pager 36 pages, each a StoryListFragment2 that gets its index as the "position" argument
 * and is titled with the 30 episode numbers it covers. getItem builds each fragment once and keeps
 * it in a map, so later requests for the same position return the same instance.
 */
package com.elrotro.media.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elrotro.media.ui.StoryListFragment2;

import java.util.HashMap;

public class EpisodePagerAdapter extends FragmentStatePagerAdapter {
    HashMap<Integer, StoryListFragment2> fragments = new HashMap<Integer, StoryListFragment2>();

    public EpisodePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (!fragments.containsKey(position)) {
            StoryListFragment2 fragment = new StoryListFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return 36;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives 第1季(1-30), and position 35 gives 第36季(1051-1080).
        return "第" + (position + 1) + "季(" + (position * 30 + 1) + "-" + ((position + 1) * 30) + ")";
    }
}
