/*
 * Supplies HistoryBaseActivity with a HomePagerAdapter and passes its loading, finish and retry
 * events on to that adapter.
 */
package com.elrotro.appstore.pb.ui;

import android.support.v4.view.PagerAdapter;

import com.elrotro.appstore.pb.ui.adapter.HomePagerAdapter;

public class HistoryActivity extends HistoryBaseActivity {

    HomePagerAdapter adapter;

    @Override
    public void setLoading(boolean loading) {
        adapter.setLoading(loading);
    }

    @Override
    public void onLoadFinished() {
        adapter.onLoadFinished();
    }

    @Override
    public void onRetry() {
        adapter.onRetry();
    }

    @Override
    public PagerAdapter createAdapter() {
        adapter = new HomePagerAdapter(getSupportFragmentManager());
        return adapter;
    }

}
