/*
 * Shows the list returned by findAllBanner in a two-column grid under pull-to-refresh, loading
 * once when the screen opens and again on each pull.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.ListResponse;
import com.elrotro.appstore.pb.ui.adapter.FunctionMoreAdapter;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FunctionMoreActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RecyclerRefreshLayout refreshLayout;
    FunctionMoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_more);

        // toolbar is inherited; its navigation icon acts as back.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back);

        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.RecyclerRefreshLayout);
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(MBKApplication.instance), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached before any data arrives, and onRefresh later fills it through
        // setFunctions.
        recyclerView.setAdapter(adapter = new FunctionMoreAdapter(this));

        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand and onRefresh is called directly for the first load,
        // and onSuccess turns the spinner off again.
        refreshLayout.setRefreshing(true);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        onRefresh();
    }

    /**
     * Package-private entry point for other screens in this package.
     */
    static void start(Activity act) {
        act.startActivity(new Intent(act, FunctionMoreActivity.class));
    }

    @Override
    public void onRefresh() {
        // Fixed arguments 1 and 20 are sent on every refresh, so a refresh reloads the same
        // request instead of paging.
        ApiClient.apiService.findAllBanner(1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ListResponse>(ListResponse.class) {
                    @Override
                    public void onSuccess(ListResponse listResponse) {
                        // The spinner stops on any success callback; the grid content is replaced
                        // only when the result is 1 and is left unchanged otherwise.
                        refreshLayout.setRefreshing(false);

                        if (1 == listResponse.getResult()) {
                            adapter.setFunctions(listResponse.getInfo().getList());
                        }
                    }
                });
    }
}
