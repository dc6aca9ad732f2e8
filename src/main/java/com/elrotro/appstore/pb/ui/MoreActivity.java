/*
 * Shows a paged list of topics for one home section, opened through launch with an implicit action
 * built from the package name. The section and category list travel in intent extras, or in saved
 * state after recreation. A SwipeToLoadLayout drives pull-to-refresh and load-more. Only the
 * weekly projects section fetches pages from the API, twenty items at a time, and the number of
 * the last loaded page is kept as the RecyclerView's tag.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.PageWrapper;
import com.elrotro.appstore.pb.ui.adapter.HomeTitleAdapter.HomeSection;
import com.elrotro.appstore.pb.ui.adapter.SpecialTopAdapter;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    public static ArrayList<Category> cachedCategories = new ArrayList<>(8);
    private HomeSection topicType;
    ArrayList<Category> categoryBeans;
    SpecialTopAdapter topicAdapter;


    /**
     * A null activity makes the call do nothing. Both extras are optional, and the section goes in
     * as a serializable extra, matching getSerializableExtra in onCreate.
     */
    public static void launch(Activity activity, HomeSection topicType, ArrayList<Category> categoryBeans) {
        if (activity == null) return;

        // The intent carries only an action, the package name plus ".action.more", so it resolves
        // only if an activity declares that action in the manifest.
        Intent intent = new Intent(activity.getPackageName() + ".action.more");
        if (topicType != null) {
            intent.putExtra("type", topicType);
        }
        if (categoryBeans != null) {
            intent.putParcelableArrayListExtra("categoryBeanList", categoryBeans);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state only holds the type when it was written by onSaveInstanceState below
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            topicType = (HomeSection) savedInstanceState.getSerializable("type");
            categoryBeans = savedInstanceState.getParcelableArrayList("categoryBeanList");
        } else {
            topicType = (HomeSection) getIntent().getSerializableExtra("type");
            categoryBeans = getIntent().getParcelableArrayListExtra("categoryBeanList");
        }
        setContentView(R.layout.activity_more);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatTextView title = findViewById(R.id.title);
        // Any section other than weekly projects, including a null one, gets the second title.
        title.setText(topicType == HomeSection.THIS_WEEK_THE_PROJECTS ? "本周专题" : "亲子话题");

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.SwipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView.setAdapter(topicAdapter = new SpecialTopAdapter(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The draw is fully transparent, so the divider is only the empty bottom gap set
                // in getItemOffsets.
                c.drawARGB(0, 0, 0, 0);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a bottom gap equal to more_divider_height, converted to whole
                // pixels.
                outRect.set(0, 0, 0, (int) view.getResources().getDimension(R.dimen.more_divider_height));
            }
        });
        // The spinner covers the first load started by onRefresh below; the success callback
        // clears it, or onRefresh itself for a section with nothing to load.
        swipeLayout.setRefreshing(true);
        swipeLayout.setLoadMoreEnabled(true);
        // The tag holds the last loaded page, and starting at 1 matches the first request for page
        // 1.
        recyclerView.setTag(1);
        onRefresh();

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (topicType != null) {
            outState.putSerializable("type", topicType);
            outState.putParcelableArrayList("categoryBeanList", categoryBeans);
        }
    }

    @Override
    public void onRefresh() {
        if (topicType == HomeSection.THIS_WEEK_THE_PROJECTS) {
            // Requests page 1 of 20 topics; the call runs on an io thread and delivers its result
            // on the main thread.
            ApiClient.apiService.findTopicListByPop(1, 20).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<PageWrapper>(PageWrapper.class) {
                @Override
                public void onSuccess(PageWrapper rst) {
                    swipeLayout.setRefreshing(false);
                    // Only a result of 1 replaces the list; with any other result the spinner
                    // still stops but the old data stays.
                    if (rst.getResult() == 1) {
                        // Resetting the tag to 1 makes the next load-more ask for page 2.
                        recyclerView.setTag(1);
                        topicAdapter.setData(rst.getInfo().getList(), categoryBeans);
                        // Load-more stays enabled exactly while the response reports more pages
                        // after this one.
                        if (rst.getInfo().isLastPage()) {
                            swipeLayout.setLoadMoreEnabled(false);
                        } else {
                            swipeLayout.setLoadMoreEnabled(true);
                        }
                    }
                }
            });
        } else {
            // Other sections have nothing to load, so the spinner stops at once.
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (topicType == HomeSection.THIS_WEEK_THE_PROJECTS) {
            // Asks for the page after the last loaded one, so a tag of 3 requests page 4.
            ApiClient.apiService.findTopicListByPop(((Integer) recyclerView.getTag()) + 1, 20).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<PageWrapper>(PageWrapper.class) {
                @Override
                public void onSuccess(PageWrapper rst) {
                    swipeLayout.setLoadingMore(false);
                    if (rst.getResult() == 1) {
                        // The tag advances only when the result is 1, so after a rejected page the
                        // next load-more asks for the same page again.
                        recyclerView.setTag(((Integer) recyclerView.getTag()) + 1);
                        topicAdapter.appendData(rst.getInfo().getList(), categoryBeans);
                        if (rst.getInfo().isLastPage()) {
                            swipeLayout.setLoadMoreEnabled(false);
                        } else {
                            swipeLayout.setLoadMoreEnabled(true);
                        }
                    }
                }
            });
        } else {
            // Other sections never load more, so the load-more footer is dismissed at once.
            swipeLayout.setLoadingMore(false);
        }
    }
}
