/*
 * Shows a list of audio lessons inside one of two host activities and keeps it in step with
 * playback and downloads. Under HistoryActivity it first shows the cached first page of reading
 * history, then fetches that page from the server, caches it, and shows the result; later pages
 * are appended by load-more. Under DownloadActivity it reads saved tracks from the app's content
 * provider, filtered by banner type. The swipe layout's tag holds the current history page number,
 * shared by refresh and load-more. While the fragment is between onResume and onStop, playback and
 * download events update the adapter's playing item and download states, and onRetry deletes the
 * selected items through the server or the provider.
 */
package com.elrotro.appstore.pb.ui;

import android.arch.lifecycle.Observer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.ProfileResponse;
import com.elrotro.appstore.pb.ui.adapter.AudioListAdapter;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayListFragment2 extends BaseFragment implements Observer, OnRefreshListener, OnLoadMoreListener, LoadingListener, Playback.Callback, java.util.Observer {

    @Override
    public void setCurrentMediaId(String mediaId) {
    }

    @Override
    public void onStateChanged(String mediaId, int state) {
        // The parameters are ignored; the playing item is always re-read from the playback client,
        // so any state change makes the adapter re-mark the current media.
        adapter.setPlayingItem(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
    }

    @Override
    public void onProgress(int position, int duration) {
    }

    @Override
    public void onPlayModeChanged(int playMode) {
    }

    @Override
    public void onError(String error) {
        // Playback errors are only shown as a toast; the list itself is left unchanged.
        ToastUtils.show("播放异常:" + error);
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onChanged(Object o) {
    }

    @Override
    public void update(Observable observable, Object o) {
        // Called by DownloadManager2, which this fragment observes as a java.util.Observable; the
        // adapter gets the whole set of saved paths again rather than only the changed entry.
        adapter.setDownloadStates(DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths());
    }

    private View rootView;
    private AppCompatTextView emptyView;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private AudioListAdapter adapter;
    // The cached history is only shown on the first refresh
    private volatile boolean firstLoad = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built only once per fragment instance; if the fragment's
        // view is requested again, the same root view is returned and no new refresh is started.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_picture_book_play_list, container, false);
            emptyView = (AppCompatTextView) rootView.findViewById(R.id.emptyLayout);
            // The empty-state picture and text are swapped only for the history screen; other
            // hosts keep the layout's own empty view.
            if (getActivity() instanceof HistoryActivity) {
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.use_pic_history_empty), null, null);
                emptyView.setText("无阅读历史");
            }
            recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
            swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.SwipeToLoadLayout);

            recyclerView.setLayoutManager(new LinearLayoutManager(MBKApplication.instance));
            adapter = new AudioListAdapter(getActivity());
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // The list counts as empty when the adapter reports exactly one item; any
                    // other count, including zero, keeps the list visible and hides the empty
                    // view.
                    emptyView.setVisibility(1 == adapter.getItemCount() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(1 == adapter.getItemCount() ? View.INVISIBLE : View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);
            swipeLayout.setOnRefreshListener(this);
            // Paging is only possible for reading history, so load-more is enabled and the
            // listener is attached only under HistoryActivity.
            swipeLayout.setLoadMoreEnabled(getActivity() instanceof HistoryActivity);
            swipeLayout.setOnLoadMoreListener(getActivity() instanceof HistoryActivity ? this : null);
            // The tag is the page number used by the history requests; it starts at page 1 before
            // the first refresh.
            swipeLayout.setTag(1);
            // The refresh spinner is shown by hand and onRefresh is called directly, because
            // setting the spinner does not call the listener here.
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered in onResume and removed in onStop, so events that arrive while
        // the fragment is stopped are missed; the two lines below re-read the current playing item
        // and saved paths to catch up.
        PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(this);
        DownloadManager2.getInstance(MBKApplication.instance).addObserver(this);
        adapter.setPlayingItem(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
        adapter.setDownloadStates(DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths());
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(this);
        DownloadManager2.getInstance(MBKApplication.instance).deleteObserver(this);
    }

    private void loadItems(ProfileResponse response) {
        // The adapter is changed only when the result code is 1 and the list is non-null and
        // non-empty; otherwise the items on screen stay as they are, so an empty page never clears
        // the list.
        if (response.getResult() == 1 && response.getInfo() != null && response.getInfo().getList() != null
                && response.getInfo().getList().size() > 0) {
            final List<Lesson> bookItems = new ArrayList<>(response.getInfo().getList().size());
            for (ContentItem bookItem : response.getInfo().getList()) {
                Lesson item = new Lesson();
                fillFromBookItem(item, bookItem);
                bookItems.add(item);
            }
            // Tracks are registered with DownloadManager2 before they reach the adapter, so the
            // download manager already knows each lesson when the adapter shows its state.
            DownloadManager2.getInstance(MBKApplication.instance).addTracks(bookItems);
            adapter.setItems(bookItems);
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() instanceof HistoryActivity) {
            // A refresh always starts again from page 1, throwing away the page count reached by
            // load-more.
            swipeLayout.setTag(1);
            // The cache key is the stored user id with a fixed suffix, so each user has a separate
            // cached history; the same key is written again further down after each network fetch.
            rx.Observable.just(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@History2")
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, ProfileResponse>() {
                        @Override
                        public ProfileResponse call(String cacheKey) {
                            // Only the first refresh of this fragment instance reads the cache;
                            // the flag is flipped before reading, so a failed read is not retried.
                            // Later refreshes get a new, empty ProfileResponse, which loadItems
                            // ignores unless its result is 1 with a non-empty list.
                            if (firstLoad) {
                                firstLoad = false;
                                // Any error while reading the cache is swallowed and the code
                                // falls through to the empty response, so a missing or broken
                                // cache never stops the network request that follows.
                                try {
                                    return CacheUtils.readCache(cacheKey, ProfileResponse.class);
                                } catch (Exception e) {
                                }
                            }
                            return new ProfileResponse();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {
                        @Override
                        public void onSuccess(ProfileResponse profileResponse) {
                            // The cached page, if any, is shown first; the network request for the
                            // page in the tag (1 after a refresh) runs only after the cache step
                            // has delivered its value.
                            loadItems(profileResponse);
                            ApiClient.apiService.findCateGoryDetailLog(2, 20, (int) swipeLayout.getTag())
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<ProfileResponse, ProfileResponse>() {
                                        @Override
                                        public ProfileResponse call(ProfileResponse profileResponse) {
                                            // Each fetched response is written to the cache on the
                                            // io thread before it reaches the main thread, so the
                                            // next fragment instance opens with the latest first
                                            // page.
                                            CacheUtils.writeCache(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@History2", profileResponse);
                                            return profileResponse;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {
                                        @Override
                                        public void onSuccess(ProfileResponse profileResponse) {
                                            // The spinner is turned off only when the network
                                            // request succeeds; the cache step never turns it off.
                                            swipeLayout.setRefreshing(false);
                                            loadItems(profileResponse);
                                        }
                                    });
                        }
                    });
        } else if (getActivity() instanceof DownloadActivity) {
            // The "type" argument picks the banner type used in the query: 1 selects "8", and any
            // other value selects "7".
            rx.Observable.just(getArguments().getInt("type"))
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Integer, Cursor>() {
                        @Override
                        public Cursor call(Integer type) {
                            return MBKApplication.instance.getContentResolver().query(Uri.parse(
                                    "content://" + MBKApplication.instance.getPackageName() + ".story.provider/track"),
                                    null, "banner_type=?", new String[]{1 == getArguments().getInt("type") ? "8" : "7"}, null, null);
                        }
                    })
                    .map(new Func1<Cursor, List<Lesson>>() {
                        @Override
                        public List<Lesson> call(Cursor cursor) {
                            // The whole cursor is read into Lesson objects and then closed on the
                            // io thread, so no cursor is held once the list reaches the main
                            // thread.
                            List<Lesson> tracks = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                Lesson bookItem = new Lesson();
                                fillFromCursor(bookItem, cursor);
                                tracks.add(bookItem);
                            }
                            DownloadManager2.getInstance(MBKApplication.instance).addTracks(tracks);
                            CacheUtils.closeQuietly(cursor);
                            return tracks;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Observer<List<Lesson>>() {
                        @Override
                        public void onCompleted() {
                            // Completion, error and delivery each turn off the spinner, so it
                            // stops even if the query fails or returns no rows.
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onNext(List<Lesson> bookItems) {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                            // The list is replaced even when it is empty, unlike the history path,
                            // so a download list with no rows shows the empty view.
                            adapter.setItems(bookItems);
                        }
                    });
        }
    }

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
        // Deletes the selected items; nothing happens when the selection is null or empty, which
        // also keeps the comma trimming below from running on an empty string.
        HashSet<Lesson> selectedItems = adapter.getSelectedItems();
        if (selectedItems != null && selectedItems.size() > 0) {
            if (getActivity() instanceof HistoryActivity) {
                showLoading("删除阅读历史...");
                // History ids are joined with commas and the trailing comma is cut off: ids 5 and
                // 9 give "5,9," and then "5,9".
                StringBuilder sb = new StringBuilder();
                for (Lesson bookItem : selectedItems) {
                    sb.append(bookItem.getHistoryId());
                    sb.append(",");
                }
                String readIds = sb.toString();
                readIds = readIds.substring(0, readIds.length() - 1);
                ApiClient.apiService.deleteReadHistory(readIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                hideLoading();
                                if (response.getResult() == 1) {
                                    // The adapter drops the selected items only when the server
                                    // returns result 1; the loading dialog is hidden either way
                                    // once a response arrives.
                                    adapter.onRetry();
                                }
                            }
                        });
            } else if (getActivity() instanceof DownloadActivity) {
                showLoading("删除下载记录...");
                StringBuilder sb = new StringBuilder();
                // Builds one "class_id = ?" clause per selected item, joined by OR: two items give
                // "class_id = ? OR class_id = ?".
                for (int x = 0; x < selectedItems.size(); x++) {
                    sb.append("class_id");
                    sb.append(" = ?");
                    if (x < selectedItems.size() - 1) {
                        sb.append(" OR ");
                    }
                }
                String selection = sb.toString();
                String[] selectionArgs = new String[selectedItems.size()];
                int x = 0;
                // The arguments come from the same set in one pass, so there is exactly one
                // argument per placeholder; their order does not matter because every clause has
                // the same form.
                for (Lesson bookItem : selectedItems) {
                    selectionArgs[x++] = bookItem.getClass_id();
                }
                // The provider delete runs at once on the calling thread; the adapter is updated
                // only if at least one row was removed, and the loading dialog is hidden
                // afterwards in every case.
                if (MBKApplication.instance.getContentResolver().delete(Uri.parse(
                        "content://" + MBKApplication.instance.getPackageName() + ".story.provider/track"),
                        selection, selectionArgs) > 0) {
                    adapter.onRetry();
                }
                hideLoading();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (getActivity() instanceof HistoryActivity) {
            // Requests the page after the one in the tag; the tag is advanced only after a
            // response with result 1, so a failed request asks for the same page again next time.
            ApiClient.apiService.findCateGoryDetailLog(2, 20, (int) swipeLayout.getTag() + 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {
                        @Override
                        public void onSuccess(ProfileResponse profileResponse) {
                            // The load-more spinner is stopped before the result is checked, so it
                            // also stops when the server reports an error.
                            swipeLayout.setLoadingMore(false);
                            if (profileResponse.getResult() == 1) {
                                // The page number advances even when the returned list is empty,
                                // so a later load-more asks for the page after that one.
                                swipeLayout.setTag((int) swipeLayout.getTag() + 1);
                                if (profileResponse.getInfo() != null && profileResponse.getInfo().getList() != null
                                        && profileResponse.getInfo().getList().size() > 0) {
                                    final List<Lesson> bookItems = new ArrayList<>(profileResponse.getInfo().getList().size());
                                    for (ContentItem bookItem : profileResponse.getInfo().getList()) {
                                        Lesson item = new Lesson();
                                        fillFromBookItem(item, bookItem);
                                        bookItems.add(item);
                                    }
                                    DownloadManager2.getInstance(MBKApplication.instance).addTracks(bookItems);
                                    adapter.appendItems(bookItems);
                                    // The adapter is told again that all of its data changed after
                                    // appendItems, which also runs the empty-view check registered
                                    // in onCreateView.
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Maps one provider row to a Lesson, reading each column by name; class_cover fills both the
     * image URL and the cover, title fills both title and class name, and class_id fills both id
     * and class id. Creation time, history id and the free flag are not read here, and voted is
     * true only when the stored integer is 1.
     */
    static void fillFromCursor(Lesson lesson, Cursor cursor) {
        lesson.setBannerType(cursor.getInt(cursor.getColumnIndex("banner_type")));
        lesson.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        lesson.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        lesson.setId(cursor.getString(cursor.getColumnIndex("class_id")));
        lesson.setImgUrl(cursor.getString(cursor.getColumnIndex("class_cover")));
        lesson.setLengthTime(cursor.getInt(cursor.getColumnIndex("length_time")));
        lesson.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        lesson.setNumJoin(cursor.getInt(cursor.getColumnIndex("num_join")));
        lesson.setPointPraise(cursor.getInt(cursor.getColumnIndex("point_praise")));
        lesson.setScreen(cursor.getString(cursor.getColumnIndex("screen")));
        lesson.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        lesson.setStar(cursor.getInt(cursor.getColumnIndex("star")));
        lesson.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        lesson.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        lesson.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        lesson.setVoted(1 == cursor.getInt(cursor.getColumnIndex("voted")));
        lesson.setClass_cover(cursor.getString(cursor.getColumnIndex("class_cover")));
        lesson.setClass_name(cursor.getString(cursor.getColumnIndex("title")));
        lesson.setClass_id(cursor.getString(cursor.getColumnIndex("class_id")));
    }

    /**
     * Copies a server item into a Lesson, doubling id, image URL and title into the class id,
     * cover and class name fields in the same way as fillFromCursor. Unlike the cursor mapping it
     * also sets creation time, history id and the free flag; the history id is what onRetry sends
     * to delete reading history.
     */
    public static void fillFromBookItem(Lesson lesson, ContentItem bookItem) {
        lesson.setBannerType(bookItem.getBannerType());
        lesson.setCount(bookItem.getCount());
        lesson.setCreateTime(bookItem.getCreateTime());
        lesson.setDescription(bookItem.getDescription());
        lesson.setId(bookItem.getId());
        lesson.setImgUrl(bookItem.getImgUrl());
        lesson.setLengthTime(bookItem.getLengthTime());
        lesson.setNumber(bookItem.getNumber());
        lesson.setNumJoin(bookItem.getNumJoin());
        lesson.setPointPraise(bookItem.getPointPraise());
        lesson.setScreen(bookItem.getScreen());
        lesson.setSize(bookItem.getSize());
        lesson.setStar(bookItem.getStar());
        lesson.setStatus(bookItem.getStatus());
        lesson.setTitle(bookItem.getTitle());
        lesson.setUrl(bookItem.getUrl());
        lesson.setUserId(bookItem.getUserId());
        lesson.setVoted(bookItem.isVoted());
        lesson.setClass_cover(bookItem.getImgUrl());
        lesson.setClass_name(bookItem.getTitle());
        lesson.setClass_id(bookItem.getId());
        lesson.setHistoryId(bookItem.getHistoryId());
        lesson.setFree(bookItem.isFree());
    }
}
