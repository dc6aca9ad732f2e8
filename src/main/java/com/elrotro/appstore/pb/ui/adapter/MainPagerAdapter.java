package com.elrotro.appstore.pb.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.ui.PlayListFragment2;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements LoadingListener {
    /**
     * Filled in the constructor and kept the same size; instantiateItem only replaces entries in
     * place.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        PlayListFragment2 whisperFragment = new PlayListFragment2();
        Bundle whisperArgs = new Bundle();
        // The page reads the "type" argument to choose what it lists; here 1 goes with position 0.
        whisperArgs.putInt("type", 1);
        whisperFragment.setArguments(whisperArgs);
        fragments.add(whisperFragment);

        PlayListFragment2 storyFragment = new PlayListFragment2();
        Bundle storyArgs = new Bundle();
        storyArgs.putInt("type", 2);
        storyFragment.setArguments(storyArgs);
        fragments.add(storyFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the pre-built instance; the fragment manager calls this only for a page it has
        // not already restored.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the fragment manager hands back its restored page instead of getItem's,
        // so the list, and the loading callbacks, keep the page that is shown.
        Object fragment = super.instantiateItem(container, position);
        // The cast assumes every page the manager holds is a BaseFragment.
        fragments.set(position, (BaseFragment) fragment);
        return fragment;
    }

    @Override
    public void setLoading(boolean loading) {
        // Pages that do not implement LoadingListener are skipped silently.
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof LoadingListener) {
                ((LoadingListener) fragment).setLoading(loading);
            }
        }
    }

    @Override
    public void onLoadFinished() {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof LoadingListener) {
                ((LoadingListener) fragment).onLoadFinished();
            }
        }
    }

    @Override
    public void onRetry() {
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof LoadingListener) {
                ((LoadingListener) fragment).onRetry();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position other than 0 gets the second title, which matches the type-2 fragment at
        // position 1.
        return position == 0 ? "悄悄话" : "晚安故事";
    }
}
