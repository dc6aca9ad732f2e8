/*
 * Shows a two-column grid of books from BookListAdapter2 for history and play-list hosts.
 * Pull-to-refresh first shows the list cached for the current user, then fetches the first page,
 * caches it and passes it to the adapter. Only in HistoryActivity, load-more appends further
 * pages. The current page number lives in the tag of swipeToLoadLayout; refresh resets it to 1,
 * and it advances only after a page loads. onRetry deletes the adapter's selected history entries
 * on the server, and an adapter observer switches between the grid and the empty-state view.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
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
import com.elrotro.appstore.pb.ui.adapter.BookListAdapter2;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.MkbPreferences;

import java.util.HashSet;
import java.util.Iterator;

public class PlayListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,LoadingListener {

    private View rootView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private BookListAdapter2 adapter;
    private AppCompatTextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built once, and the first refresh starts only on that first creation.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_picture_book_play_list, container, false);

            emptyView = (AppCompatTextView) rootView.findViewById(R.id.emptyLayout);

            // History and play-list hosts get the history empty-state icon and text; other hosts
            // keep the layout's own empty view.
            if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayListActivity) {

                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.use_pic_history_empty), null, null);
                emptyView.setText("无阅读历史");

            }

            recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
            recyclerView.setLayoutManager(new GridLayoutManager(MBKApplication.instance, 2));

            swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.SwipeToLoadLayout);

            adapter = new BookListAdapter2(getActivity());
            // Only onChanged is overridden, so the empty view updates on notifyDataSetChanged but
            // not on item-range notifications.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {

                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    // INVISIBLE rather than GONE keeps the list's space in the layout while it is
                    // empty.
                    recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);

            swipeToLoadLayout.setOnRefreshListener(this);
            // Load-more is enabled only in HistoryActivity; in other hosts no load-more listener
            // is attached.
            swipeToLoadLayout.setLoadMoreEnabled(getActivity() instanceof HistoryActivity);
            swipeToLoadLayout.setOnLoadMoreListener(getActivity() instanceof HistoryActivity ? this:null);
            // the tag holds the last loaded page number
            swipeToLoadLayout.setTag(1);
            // Shows the spinner and starts the first load by calling onRefresh directly.
            swipeToLoadLayout.setRefreshing(true);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {

        // Loads only when the host is a history or play-list screen.
        if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayListActivity) {


            swipeToLoadLayout.setTag(1);
            // show the cached history first, then load the first page and cache it
            rx.Observable.just(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@History1")
                    .observeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<String, ProfileResponse>() {
                        @Override
                        public ProfileResponse call(String key) {
                            // A missing or unreadable cache gives an empty ProfileResponse, so the
                            // chain goes on to the network request instead of ending in an error.
                            try {
                                return CacheUtils.readCache(key, ProfileResponse.class);
                            } catch (Exception e) {
                                return new ProfileResponse();
                            }
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {

                        @Override
                        public void onSuccess(ProfileResponse profileResponse) {

                            // The cached list is shown only when its result code is 1; the network
                            // request below runs in every case.
                            if (profileResponse.getResult() == 1) {

                                adapter.setBooks(profileResponse.getInfo().getList());
                            }

                            // Requests the page held in the tag, which was just reset to 1; the
                            // first two arguments are fixed.
                            ApiClient.apiService.findCateGoryDetailLog(1, 20, (int) swipeToLoadLayout.getTag())
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .map(new rx.functions.Func1<ProfileResponse, ProfileResponse>() {
                                        @Override
                                        public ProfileResponse call(ProfileResponse profileResponse) {
                                            // Runs on the io thread before results reach the main
                                            // thread. Every response is cached, whatever its
                                            // result code, under the same user-specific key the
                                            // read uses.
                                            CacheUtils.writeCache(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID") + "@History1", profileResponse);
                                            return profileResponse;
                                        }
                                    })
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {

                                        @Override
                                        public void onSuccess(ProfileResponse profileResponse) {


                                            swipeToLoadLayout.setRefreshing(false);
                                            if (profileResponse.getResult() == 1) {

                                                // The server page goes to setBooks, the same call
                                                // used for the cached list.
                                                adapter.setBooks(profileResponse.getInfo().getList());
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    public void setLoading(boolean showLoading) {

        // Both LoadingListener callbacks forward to the adapter.
        adapter.setLoading(showLoading);
    }

    @Override
    public void onLoadFinished() {

        adapter.onLoadFinished();
    }

    @Override
    public void onLoadMore() {
        if (getActivity() instanceof HistoryActivity || getActivity() instanceof PlayListActivity) {


            // Requests the page after the tag without changing the tag yet; with tag 1, page 2 is
            // requested.
            ApiClient.apiService.findCateGoryDetailLog(1, 20, (int) swipeToLoadLayout.getTag()+1)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<ProfileResponse>(ProfileResponse.class) {

                        @Override
                        public void onSuccess(ProfileResponse profileResponse) {

                            swipeToLoadLayout.setLoadingMore(false);
                            if (profileResponse.getResult() == 1) {
                                // The tag advances only on result 1, so a page that fails is
                                // requested again on the next load-more.
                                swipeToLoadLayout.setTag((int)swipeToLoadLayout.getTag()+1);

                                adapter.appendBooks(profileResponse.getInfo().getList());

                            }
                        }
                    });
        }
    }

    @Override
    public void onRetry() {

        // Here onRetry deletes the selected history entries on the server; with no selection it
        // does nothing.
        HashSet<ContentItem> selectedBooks = adapter.getSelectedBooks();

        if (selectedBooks != null && selectedBooks.size() > 0) {

            showLoading("删除阅读历史....");

            StringBuilder ids = new StringBuilder();

            Iterator<ContentItem> iterator = selectedBooks.iterator();
            while (iterator.hasNext()) {

                // Each id is followed by a comma, and the trailing one is cut off below: ids 7 and
                // 12 give "7,12," and then "7,12". Their order is the HashSet's iteration order.
                ids.append(iterator.next().getHistoryId() + ",");
            }

            String result = ids.toString();

            // The non-empty check above guarantees at least one comma, so length - 1 never goes
            // below zero.
            result = result.substring(0, result.length() - 1);

            ApiClient.apiService.deleteReadHistory(result)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                        @Override
                        public void onSuccess(BaseResponse response) {

                            // The loading dialog closes on any success callback, but the adapter
                            // is told to update only on result 1.
                            hideLoading();
                            if (response.getResult() == 1) {

                                adapter.onRetry();


                            }
                        }
                    });
        }
    }
}
