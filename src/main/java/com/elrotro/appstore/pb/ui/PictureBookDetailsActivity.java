/*
 * Shows one category's details as a single RecyclerView built from three vlayout sub-adapters: a
 * header, a purchase and description section, and a book list. On the first load, onRefresh emits
 * the cached response for the current user and sort number. It then requests fresh details from
 * ApiClient, writes them under the same cache key, and pushes them into all three adapters. The
 * RecyclerView gets its adapter only once a response with result 1 arrives. A layout listener
 * triggers the first refresh, a payment-success broadcast triggers later ones, and a thumb
 * broadcast updates vote state in place. Scrolling fades the toolbar in over the header, and the
 * share icon builds a webpage share from the loaded details.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.Book;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.PurchaseResponse;
import com.elrotro.appstore.pb.ui.adapter.BookListAdapter;
import com.elrotro.appstore.pb.ui.adapter.PictureBookTopAdapter;
import com.elrotro.appstore.pb.ui.adapter.SpecialDescribeAdapter;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import java.io.IOException;

public class PictureBookDetailsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener {
    Category category;
    /**
     * Holds the last response whose result was 1. share() reads its title image, and it stays null
     * until such data has arrived.
     */
    PurchaseResponse detail;
    AppCompatImageView toolbarBack;
    AppCompatImageView toolbarShare;
    AppCompatTextView toolbarTitle;
    View toolbarLayout;
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private RecyclerRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    PictureBookTopAdapter titleDelegate;
    SpecialDescribeAdapter buyDelegate;
    private BookListAdapter pageDelegate;
    /**
     * Read and cleared inside the map step on an io scheduler thread, so only the first refresh of
     * this instance reads the cache. Later refreshes pass an empty PurchaseResponse through the
     * same chain.
     */
    private volatile boolean firstLoad = true;

    /**
     * category must not be null, because onCreate reads its title and sort number.
     */
    public static void start(Activity context, Category category) {
        // Passes the category as the "bean" extra, the same key that onCreate reads and
        // onSaveInstanceState writes.
        Intent intent = new Intent(context, PictureBookDetailsActivity.class);
        intent.putExtra("bean", category);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_details);
        category = savedInstanceState == null ? getIntent().getParcelableExtra("bean")
                : savedInstanceState.getParcelable("bean");
        recyclerView = findViewById(R.id.RecyclerView);
        layoutManager = new VirtualLayoutManager(this);
        refreshLayout = findViewById(R.id.RecyclerRefreshLayout);
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(MBKApplication.instance),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.setOnRefreshListener(this);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBack = findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarShare = findViewById(R.id.toolbarShare);

        recyclerView.setLayoutManager(layoutManager);
        // Sub-adapters render in the order they are added: the header, then the buy section, then
        // the book list. List position 0 is therefore the header item, which the scroll listener
        // below depends on.
        delegateAdapter = new DelegateAdapter(layoutManager, false);

        delegateAdapter.addAdapter(titleDelegate = new PictureBookTopAdapter());
        delegateAdapter.addAdapter(buyDelegate = new SpecialDescribeAdapter(this));
        delegateAdapter.addAdapter(pageDelegate = new BookListAdapter(this));

        // Fade the toolbar in while the header item scrolls out of view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // For the header item, alpha = 1 - (h + y) / h, which equals -y / h. With a 600 px
                // header scrolled to y = -300, alpha is 0.5, giving a background alpha of 127, a
                // half-visible title and gray icons. At y = 0 alpha is 0, the bar is transparent,
                // and the icons stay white until alpha reaches 0.2.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    View itemView = layoutManager.findViewByPosition(0);
                    final float alpha = 1f - (itemView.getHeight() + itemView.getY()) / itemView.getHeight();
                    toolbarLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
                    toolbarTitle.setAlpha(alpha);
                    if (alpha < 0.2) {
                        toolbarBack.setColorFilter(Color.WHITE);
                        toolbarShare.setColorFilter(Color.WHITE);
                    } else {
                        toolbarBack.setColorFilter(Color.argb(255, 88, 88, 88));
                        toolbarShare.setColorFilter(Color.argb(255, 88, 88, 88));
                    }
                } else {
                    // Once the header is fully off screen, the bar stays opaque white with a fully
                    // visible title and gray icons.
                    toolbarLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    toolbarTitle.setAlpha(1);
                    toolbarBack.setColorFilter(Color.argb(255, 88, 88, 88));
                    toolbarShare.setColorFilter(Color.argb(255, 88, 88, 88));
                }
            }
        });

        // The floating play button starts hidden. Its click opens MusicPlayActivity once the view
        // is visible.
        findViewById(R.id.SuspendedPlayButton).setVisibility(View.GONE);
        findViewById(R.id.SuspendedPlayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayActivity.launch(PictureBookDetailsActivity.this);
            }
        });
        toolbarTitle.setText(category.getTitle());
        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the header image URL from loaded details, so taps before a
                // successful load do nothing. share() runs only from requestShare's onFinish
                // callback and reads this same chain without checks, so it relies on this guard.
                if (detail != null && detail.getInfo() != null && detail.getInfo().getTitle() != null
                        && !TextUtils.isEmpty(detail.getInfo().getTitle().getImgUrl()))
                    requestShare("", 1, category.getBannerType(), new ShareCallback() {
                        @Override
                        public void onFinish() {
                            share();
                        }
                    });
            }
        });

        // Both receivers use the application-wide LocalBroadcastManager and are removed in
        // onDestroy. The payment-success action is the same one the pay sheet listens for, so a
        // completed purchase reloads these details.
        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(bookReceiver, new IntentFilter("com.elrotro.thumb"));
        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(refreshReceiver, new IntentFilter("com.elrotro.payment_success"));


        // Start the first refresh once the window has been laid out.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes fire many times. The decor view tag acts as a one-shot flag and
                // is set to "" on the first call, so the initial refresh starts only once and only
                // after the views have sizes.
                if (getWindow().getDecorView().getTag() == null) {
                    getWindow().getDecorView().setTag("");
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        });
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the spinner and reloads. By now firstLoad is normally false, so the cache is
            // skipped and the network result drives the update.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    };

    BroadcastReceiver bookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Book and ContentItem are checked separately, so a bean goes to whichever delegate
            // matches its type. Other types and a missing extra are ignored.
            final Parcelable bean = intent.getParcelableExtra("bean");
            if (bean != null) {
                if (buyDelegate != null && bean instanceof Book)
                    buyDelegate.onPraised((Book) bean);
                if (pageDelegate != null && bean instanceof ContentItem)
                    pageDelegate.updateVoteStatus((ContentItem) bean);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(bookReceiver);
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(refreshReceiver);
    }

    private void share() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // The title embeds the category title, and the image comes from the loaded header, which
        // the share click guard has already confirmed is present.
        sp.setTitle("我和宝宝正在阅读《" + category.getTitle() + "》系列绘本故事……");
        sp.setText("星河亲子绘本，用心还原孩子的世界");
        sp.setImageUrl(detail.getInfo().getTitle().getImgUrl());
        // The link carries the stored user id and shareCode as query parameters. buildUpon encodes
        // them when appending.
        sp.setUrl(Uri.parse("http://www.bookshop.example:80/myhtml/shopMall/html/shared-read.html").buildUpon()
                .appendQueryParameter("uid", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID"))
                .appendQueryParameter("shareCode", shareCode)
                .build().toString());
        showShareDialog(sp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bean", category);
    }

    @Override
    public void onRefresh() {
        // The adapter is attached only after the first good response, so a null adapter means
        // nothing is on screen yet. In that case the loading dialog is shown in addition to the
        // pull spinner.
        if (recyclerView.getAdapter() == null)
            showLoadingDialog("内容加载...");
        // Show the cached details first (only on the first load), then fetch fresh ones.
        rx.Observable.just(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "#details#" + category.getSortNo())

                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, PurchaseResponse>() {
                    @Override
                    public PurchaseResponse call(String cacheKey) {
                        if (firstLoad) {
                            firstLoad = false;
                            try {
                                return CacheUtils.readCache(cacheKey, PurchaseResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return new PurchaseResponse();
                    }
                })

                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<PurchaseResponse>(PurchaseResponse.class) {
                    @Override
                    public void onSuccess(PurchaseResponse data) {
                        // Only a result of 1 updates the screen and detail. An empty response,
                        // from a later refresh or a failed cache read, changes nothing here unless
                        // its result is 1.
                        if (1 == data.getResult()) {
                            hideLoadingDialog();
                            detail = data;
                            if (recyclerView.getAdapter() == null)
                                recyclerView.setAdapter(delegateAdapter);
                            titleDelegate.setTopInfo(data.getInfo().getTitle());
                            buyDelegate.setData(data.getInfo().getTitle(), data.getInfo().getFreeBook());
                            pageDelegate.setBooks(data.getInfo().getPageContent(), data.getInfo().getPurchase());
                        }

                        // The network request is chained inside this callback, so it starts only
                        // after the cached or empty value has been handled.
                        ApiClient.apiService
                                .findCategoryDetail(category.getSortNo())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .map(new rx.functions.Func1<PurchaseResponse, PurchaseResponse>() {
                                    @Override
                                    public final PurchaseResponse call(PurchaseResponse data) {
                                        CacheUtils.writeCache(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")
                                                + "#details#" + category.getSortNo(), data);
                                        return data;
                                    }
                                })

                                .subscribe(new ApiSubscriber<PurchaseResponse>(PurchaseResponse.class) {
                                    @Override
                                    public final void onSuccess(final PurchaseResponse data) {
                                        hideLoadingDialog();
                                        // The pull spinner is stopped only here, whether or not
                                        // the result is 1.
                                        refreshLayout.setRefreshing(false);
                                        if (1 == data.getResult()) {
                                            detail = data;
                                            if (recyclerView.getAdapter() == null)
                                                recyclerView.setAdapter(delegateAdapter);
                                            titleDelegate.setTopInfo(data.getInfo().getTitle());
                                            buyDelegate.setData(data.getInfo().getTitle(), data.getInfo().getFreeBook());
                                            pageDelegate.setBooks(data.getInfo().getPageContent(), data.getInfo().getPurchase());
                                        }
                                    }

                                });
                    }
                });
    }

}
