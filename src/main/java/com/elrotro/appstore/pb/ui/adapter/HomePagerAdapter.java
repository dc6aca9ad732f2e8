/*
 * Supplies two fixed fragment pages for a tabbed home pager and fans out loading events to them.
 * Both fragments are built once in the constructor and kept in a list, so getItem returns the same
 * instances on every call.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.ui.PlayListFragment;
import com.elrotro.appstore.pb.ui.PlayListFragment2;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements LoadingListener{

    private List<BaseFragment> pages = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        pages.add(new PlayListFragment());
        pages.add(new PlayListFragment2());
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void setLoading(boolean loading) {
        // Each loading callback goes only to pages that implement the listener interface; other
        // pages are skipped.
        for(BaseFragment fragment : pages) {
            if (fragment instanceof LoadingListener)
                ((LoadingListener) fragment).setLoading(loading);
        }
    }

    @Override
    public void onLoadFinished() {
        for(BaseFragment fragment : pages) {
            if (fragment instanceof LoadingListener)
                ((LoadingListener) fragment).onLoadFinished();
        }
    }

    @Override
    public void onRetry() {
        for(BaseFragment fragment : pages) {
            if (fragment instanceof LoadingListener)
                ((LoadingListener) fragment).onRetry();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the first title and any other position gets the second, matching the two
        // pages.
        return position == 0? "绘本故事":"悄悄话/晚安故事";
    }
}
