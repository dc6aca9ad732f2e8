/*
 * Shows one audio album: a collapsing toolbar over a three-section list (top banner, album header,
 * lesson rows), filled first from a per-user disk cache and then from the network. loadDetails is
 * the single load path; the first automatic layout, pull-to-refresh and a payment-success
 * broadcast all run it through onRefresh. Each successful response is stored in detailResult,
 * converted to Lesson objects and pushed to the adapters and to the cache DownloadManager2. While
 * resumed, the activity listens for download-state changes, playback changes and a
 * "downloadAllAudio" broadcast that queues every lesson the user may download.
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
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.PurchaseConfig;
import com.elrotro.appstore.pb.model.PurchaseResponse;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.ui.adapter.AudioHeaderAdapter;
import com.elrotro.appstore.pb.ui.adapter.AudioListAdapter;
import com.elrotro.appstore.pb.ui.adapter.PictureBookTopAdapter;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.player.PlaybackServiceClient;
import com.elrotro.media.player.Playback;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Refresh events reload details, Playback.Callback keeps the playing row marked, and Observer
 * receives download-state maps from the cache DownloadManager2.
 */
public class AudioDetailsActivity extends BaseActivity implements RecyclerRefreshLayout.OnRefreshListener, Playback.Callback, Observer {

    private AppCompatTextView titleView;
    private AppCompatImageView backButton, shareButton;

    /**
     * Album being shown, taken from the "bean" extra or from saved state; its sort number picks
     * the cache key, the detail request and the share wording.
     */
    private Category category;
    private PictureBookTopAdapter titleDelegate;
    private AudioHeaderAdapter headerDelegate;
    private AudioListAdapter detailAdapter;

    private VirtualLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    /**
     * Last response whose result was 1, from cache or network; share() reads its title image URL,
     * so the share button does nothing until it is set.
     */
    private PurchaseResponse detailResult;

    /**
     * Puts the album under the "bean" key that onCreate and onSaveInstanceState use.
     */
    public static void start(Activity activity, Category category) {
        Intent i = new Intent(activity, AudioDetailsActivity.class);
        i.putExtra("bean", category);
        activity.startActivity(i);
    }

    /**
     * Its background alpha is driven by the scroll listener below.
     */
    private View toolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved copy wins over the launch intent. category must not be null,
        // because the title and header adapter below read it directly.
        if (savedInstanceState == null) {
            category = getIntent().getParcelableExtra("bean");
        } else {
            category = savedInstanceState.getParcelable("bean");
        }

        setContentView(R.layout.activity_picture_book_details);
        findViewById(R.id.CoordinatorLayout).setBackgroundColor(Color.WHITE);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        layoutManager = new VirtualLayoutManager(this);
        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.RecyclerRefreshLayout);
        refreshLayout.setRefreshView(new MTRefreshHeaderView2(MBKApplication.instance), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.setOnRefreshListener(this);

        toolbarLayout = findViewById(R.id.toolbarLayout);
        titleView = (AppCompatTextView) findViewById(R.id.toolbarTitle);

        backButton = (AppCompatImageView) findViewById(R.id.toolbarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton = (AppCompatImageView) findViewById(R.id.toolbarShare);

        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);

        // Sections appear in the order they are added: banner, header, lessons. delegateAdapter is
        // attached to the RecyclerView only after the first load with result 1, so the list stays
        // empty until then.
        titleDelegate = new PictureBookTopAdapter();
        delegateAdapter.addAdapter(titleDelegate);

        headerDelegate = new AudioHeaderAdapter(category);
        delegateAdapter.addAdapter(headerDelegate);

        detailAdapter = new AudioListAdapter(this);
        delegateAdapter.addAdapter(detailAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With row 0 height 400 scrolled to y = -100, ratio = 1 - 300/400 = 0.25, giving
                // background alpha 63 and title alpha 0.25; at y = 0 the bar is fully transparent.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    View itemView = layoutManager.findViewByPosition(0);
                    float ratio = 1 - (float) (itemView.getHeight() + itemView.getY()) / itemView.getHeight();
                    toolbarLayout.setBackgroundColor(Color.argb((int) (ratio * 255), 255, 255, 255));
                    titleView.setAlpha(ratio);

                    // Below 0.2 the bar is still nearly see-through over the banner, so the icons
                    // stay white; from 0.2 up they turn grey.
                    if (ratio < 0.2) {
                        backButton.setColorFilter(Color.WHITE);
                        shareButton.setColorFilter(Color.WHITE);
                    } else {
                        backButton.setColorFilter(Color.argb(255, 88, 88, 88));
                        shareButton.setColorFilter(Color.argb(255, 88, 88, 88));
                    }
                } else {
                    // Once row 0 has left the top, the bar is fully opaque white with grey icons.
                    toolbarLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    titleView.setAlpha(1);
                    backButton.setColorFilter(Color.argb(255, 88, 88, 88));
                    shareButton.setColorFilter(Color.argb(255, 88, 88, 88));
                }
            }
        });

        findViewById(R.id.SuspendedPlayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayActivity.launch(AudioDetailsActivity.this);
            }
        });

        titleView.setText(category.getTitle());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the title image URL from a loaded response, so the button is
                // ignored until then.
                if (detailResult == null || detailResult.getInfo() == null || detailResult.getInfo().getTitle() == null ||
                        TextUtils.isEmpty(detailResult.getInfo().getTitle().getImgUrl())) {
                    return;
                }

                // The share dialog is built only after requestShare reports that it has finished.
                requestShare("", 1, category.getBannerType(), new BaseActivity.ShareCallback() {
                    @Override
                    public void onFinish() {
                        share();
                    }
                });
            }
        });

        // Registered here and removed in onDestroy, so a payment success reloads the list for the
        // whole life of the activity, even when it is not in front.
        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(paymentReceiver,
                new IntentFilter("com.elrotro.payment_success"));

        // 首次布局完成后自动刷新一次
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The empty-string tag marks the decor view once the first load has started, so
                // later layout changes do not reload again.
                if (getWindow().getDecorView().getTag() == null) {
                    getWindow().getDecorView().setTag("");
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        });
    }

    /**
     * Reloads after a payment so that purchase state and locked lessons are refreshed.
     */
    BroadcastReceiver paymentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(paymentReceiver);
    }

    /**
     * The share link carries the user id and the inherited shareCode value as query parameters.
     */
    private void share() {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        // Sort number 7 selects one title and text pair; every other album gets the second pair.
        params.setTitle(category.getSortNo() == 7 ? "和宝宝一起听最经典的寓言故事"
                : "讲给父母的悄悄话，带你读懂孩子的内心");
        params.setText(category.getSortNo() == 7 ? "禾苗亲子绘本，用心还原孩子的世界"
                : "解读儿童成长敏感期，缓解父母育儿压力，与孩子共同成长");
        params.setImageUrl(detailResult.getInfo().getTitle().getImgUrl());
        params.setUrl(Uri.parse("http://www.picturebook.example/myhtml/shopMall/html/shared-read.html")
                .buildUpon().appendQueryParameter("uid",
                        MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID"))
                .appendQueryParameter("shareCode", shareCode).build().toString());

        showShareDialog(params);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setTag(1);
        loadDetails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("bean", category);
    }

    // 仅首次加载时读取本地缓存
    private volatile boolean firstLoad = true;

    /**
     * Runs in two stages: a cache stage on the io scheduler, then one network request issued from
     * its onSuccess whatever the cache gave.
     */
    private void loadDetails() {

        // A null adapter means nothing has been shown yet, so a blocking dialog is shown only
        // before the first display.
        if (this.recyclerView.getAdapter() == null) {
            showLoadingDialog("内容加载...");
        }

        // The cache key joins user id, "#details#" and sort number; album 7 gives
        // "<uid>#details#7". The network stage writes to the same key.
        rx.Observable.just(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "#details#"
                + category.getSortNo())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, PurchaseResponse>() {
                    @Override
                    public PurchaseResponse call(String cacheKey) {
                        // Only the first call on this instance reads the cache; later refreshes go
                        // straight to the network. The field is volatile because the flag is
                        // changed on the io thread.
                        if (firstLoad) {
                            firstLoad = false;

                            try {
                                return CacheUtils.readCache(cacheKey, PurchaseResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A failed cache read, or any later call, yields a fresh response object,
                        // which is applied only if its result is 1.
                        return new PurchaseResponse();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<PurchaseResponse>(PurchaseResponse.class) {
                    @Override
                    public void onSuccess(PurchaseResponse purchaseResponse) {
                        // The UI is updated only for result 1; otherwise the dialog stays open
                        // until the network stage closes it.
                        if (1 == purchaseResponse.getResult()) {
                            hideLoadingDialog();
                            detailResult = purchaseResponse;

                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(delegateAdapter);
                            }

                            titleDelegate.setTopInfo(purchaseResponse.getInfo().getTitle());
                            headerDelegate.setAlbumInfo(purchaseResponse.getInfo().getTitle(), purchaseResponse.getInfo().getFreeBook());

                            // Each page item becomes a Lesson through
                            // PlayListFragment2.fillFromBookItem, and the tracks are registered
                            // with the download cache before the list adapter receives them.
                            List<Lesson> list = new ArrayList<>();
                            for (ContentItem item : purchaseResponse.getInfo().getPageContent()) {
                                Lesson lesson = new Lesson();
                                PlayListFragment2.fillFromBookItem(lesson, item);
                                list.add(lesson);
                            }

                            DownloadManager2.getInstance(MBKApplication.instance).addTracks(list);
                            detailAdapter.setItemsWithAlbum(list, purchaseResponse.getInfo().getPurchase());
                        }

                        ApiClient.apiService.findCategoryDetail(category.getSortNo())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<PurchaseResponse, PurchaseResponse>() {
                                    @Override
                                    public PurchaseResponse call(PurchaseResponse purchaseResponse) {
                                        // The fresh response is cached under the key used by the
                                        // cache stage, so the next instance opens with it before
                                        // the network answers.
                                        CacheUtils.writeCache(MkbPreferences.getString(MBKApplication.instance,
                                                "SP_KEY_USER_ID") + "#details#" + category.getSortNo(), purchaseResponse);
                                        return purchaseResponse;
                                    }
                                })
                                .subscribe(new ApiSubscriber<PurchaseResponse>(PurchaseResponse.class) {
                                    @Override
                                    public void onSuccess(PurchaseResponse purchaseResponse) {
                                        // The dialog and spinner are cleared on any success
                                        // callback, but the list is replaced only when the result
                                        // is 1.
                                        hideLoadingDialog();
                                        refreshLayout.setRefreshing(false);

                                        if (1 == purchaseResponse.getResult()) {
                                            detailResult = purchaseResponse;

                                            if (recyclerView.getAdapter() == null) {
                                                recyclerView.setAdapter(delegateAdapter);
                                            }

                                            titleDelegate.setTopInfo(purchaseResponse.getInfo().getTitle());
                                            headerDelegate.setAlbumInfo(purchaseResponse.getInfo().getTitle(), purchaseResponse.getInfo().getFreeBook());

                                            List<Lesson> list = new ArrayList<>();
                                            for (ContentItem item : purchaseResponse.getInfo().getPageContent()) {
                                                Lesson lesson = new Lesson();
                                                PlayListFragment2.fillFromBookItem(lesson, item);
                                                list.add(lesson);
                                            }

                                            DownloadManager2.getInstance(MBKApplication.instance).addTracks(list);
                                            detailAdapter.setItemsWithAlbum(list, purchaseResponse.getInfo().getPurchase());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * arg is the download-state map from the cache DownloadManager2, cast raw to HashMap.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (detailAdapter != null) detailAdapter.setDownloadStates((HashMap) arg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are added in every onResume and removed in onStop.
        DownloadManager2.getInstance(MBKApplication.instance).addObserver(this);
        PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(this);

        if (detailAdapter != null) {
            // Resyncs saved paths and the current track, since they may have changed while the
            // activity was paused.
            detailAdapter.setDownloadStates(DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths());
            detailAdapter.setPlayingItem(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
        }

        LocalBroadcastManager.getInstance(MBKApplication.instance).registerReceiver(downloadReceiver,
                new IntentFilter("downloadAllAudio"));
    }

    /**
     * Queues downloads for the whole album when "downloadAllAudio" arrives while the activity is
     * resumed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (detailAdapter == null) return;

            List<Lesson> list = detailAdapter.getItems();
            PurchaseConfig config = detailAdapter.getAlbum();
            // A null album config counts as not purchased, so only free lessons get queued.
            boolean purchased = config != null && config.isPurchased();
            if (list != null) {
                // Two managers share the name: the imported one in the cache package tracks saved
                // files, and this one in the download package runs the queue.
                com.elrotro.media.download.DownloadManager2 taskManager = com.elrotro.media.download.DownloadManager2.getInstance(MBKApplication.instance);
                for (Lesson lesson : list) {
                    // Skips lessons already saved on disk, keyed by class id.
                    if (DownloadManager2.getInstance(MBKApplication.instance)
                            .getSavedPaths().containsKey(lesson.getClass_id())) {
                        continue;
                    }

                    // Skips paid lessons unless the album is purchased.
                    if (!lesson.isFree() && !purchased) {
                        continue;
                    }

                    // Skips lessons already in the queue, so repeated broadcasts do not add the
                    // same lesson twice.
                    if (taskManager.contains(lesson.getClass_id())) {
                        continue;
                    }

                    // The task is tagged with the class id, which is the key contains() checks on
                    // the next pass.
                    CourseDownloadTask task = new CourseDownloadTask();
                    task.setCourse(lesson);
                    task.setUrl(lesson.getUrl());
                    task.setTag(lesson.getClass_id());
                    taskManager.enqueue(task);
                }

                // Redraws every row so that newly queued lessons show their state.
                detailAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed here in onStop, after they were added in onResume.
        DownloadManager2.getInstance(MBKApplication.instance).deleteObserver(this);
        PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(this);
    }

    @Override
    public void onStateChanged(String mediaId, int state) {

        if (detailAdapter != null) {
            detailAdapter.setPlayingItem(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
        }
    }

    /**
     * The remaining Playback.Callback methods do nothing here; only state changes update the list.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onError(String error) {

    }
}
