/*
 * Shows the story list for one pager position. It loads first from a cache file specific to the
 * user and phase, then refreshes from the server. onCreateView inflates once and keeps rootView,
 * so later view creations reuse it without reloading. The first load reads the cache and then the
 * network; pull-to-refresh uses the network only. loadStories reads the file on AsyncTask's
 * executor and sends the form with OkHttp, and every UI change is posted through mainHandler.
 * Replies with result 1 are written back by cacheStories under the same file name. The adapter
 * observes downloads between onViewCreated and onDestroyView.
 */
package com.elrotro.media.ui;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryAdapter;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.cache.IoUtils;
import com.elrotro.media.cache.Md5Util;
import com.elrotro.media.data.response.PagedResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StoryListFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    StoryAdapter storyAdapter;

    private View rootView;
    /**
     * Static and shared by every instance; it is set once from the first host's external cache
     * directory and ends with a separator, so file names can be appended directly.
     */
    static String cacheDir;
    /**
     * Both network callbacks and the cache reader run off the main thread, so this handler is
     * their only route to views and the adapter.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator;
        }
        // The view hierarchy is kept across onDestroyView, so a returning page shows its existing
        // list instead of starting another load.
        if (rootView == null) {
            //初始化view
            rootView = inflater.inflate(R.layout.fragment_story_list_item, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SwipeRefreshLayout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            storyAdapter = new StoryAdapter(getActivity());
            recyclerView.setAdapter(storyAdapter);
            refreshLayout.setOnRefreshListener(this);
            // The spinner stays on through a cache hit; only one of the network callbacks turns it
            // off.
            refreshLayout.setRefreshing(true);
            loadStories(true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, including a reused rootView, and is balanced by
        // deleteObserver in onDestroyView.
        DownloadManager2.getInstance(getActivity().getApplicationContext()).addObserver(storyAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadManager2.getInstance(getActivity().getApplicationContext()).deleteObserver(storyAdapter);
    }

    /**
     * Does nothing unless hosted by StoryActivity, whose public fields supply the session values.
     */
    void loadStories(final boolean fromCache) {
        if (null != getActivity() && getActivity() instanceof StoryActivity) {
            final StoryActivity activity = (StoryActivity) getActivity();
            final Context appContext = activity.getApplicationContext();
            // Needs an arguments bundle; phase is position + 1, so for userId "u7" at position 0
            // the name is md5("u71").
            final String cacheFileName = Md5Util.md5(activity.userId + (getArguments().getInt("position", 0) + 1));

            // AsyncTask.execute runs the runnable on AsyncTask's default serial executor, off the
            // main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream output = null;
                    FileInputStream fileInputStream = null;
                    try {
                        // When fromCache is false the try body is empty and the finally block goes
                        // straight to the network request.
                        if (fromCache) {
                            output = new ByteArrayOutputStream();
                            fileInputStream = new FileInputStream(cacheDir + cacheFileName);

                            byte[] buffer = new byte[1024];
                            int len;
                            while (-1 != (len = fileInputStream.read(buffer))) {
                                output.write(buffer, 0, len);
                            }

                            // Decoded as UTF-8 to match the bytes cacheStories writes.
                            final PagedResult result = JSON.parseObject(new String(output.toByteArray(), "utf-8"), PagedResult.class);
                            // A delay of 0 makes this an ordinary post; the adapter is only
                            // touched on the main thread.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    storyAdapter.setTracks(result.getList());
                                }
                            }, 0);
                        }
                    } catch (final Exception e) {
                        // a missing or unreadable cache just leaves the network request below
                    } finally {
                        IoUtils.closeQuietly(fileInputStream);
                        IoUtils.closeQuietly(output);

                        // Reached after a cache hit, a cache miss or a cache parse error alike, so
                        // a network request is always sent; currentPage is fixed at 1, so only the
                        // first page is requested.
                        FormBody.Builder postBody = new FormBody.Builder()
                                .add("uid", activity.userId)
                                .add("token", activity.token)
                                .add("client_type", "2")
                                .add("class_type", "42")
                                .add("currentPage", "1")
                                .add("app_pkg_name", activity.getPackageName())
                                .add("app_channel", activity.channel)
                                .add("client_version", "" + activity.versionCode)
                                .add("phase", "" + (getArguments().getInt("position", 0) + 1));

                        // host is joined to the path with no separator, so it must already end
                        // with a slash.
                        final Request request = new Request.Builder()
                                .url(activity.host + "myt_market/clazzAction_getStoryClassListByType.do")
                                .post(postBody.build())
                                .build();

                        // OkHttp runs these callbacks on its own threads, which is why each UI
                        // step below is posted to mainHandler.
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(appContext, "网络异常", Toast.LENGTH_SHORT).show();
                                        if (refreshLayout.isRefreshing()) {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The spinner is stopped for any response before the body is read,
                                // so the error paths below stop it a second time only if it is
                                // still running.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshLayout.isRefreshing()) {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                                if (response.isSuccessful()) {
                                    // string() reads the whole body and closes it, still on
                                    // OkHttp's thread.
                                    final String content = response.body().string();
                                    try {
                                        final PagedResult result = JSON.parseObject(content, PagedResult.class);
                                        // Only result 1 is cached, so error replies never
                                        // overwrite a good cached list; the file write happens on
                                        // this background thread.
                                        if (1 == result.getResult()) {
                                            cacheStories(cacheFileName, content);
                                        }
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (1 == result.getResult()) {
                                                    storyAdapter.setTracks(result.getList());
                                                } else if (null != getActivity()) {
                                                    Toast.makeText(appContext, result.getDescription(), Toast.LENGTH_SHORT).show();
                                                    // For result -1, a method named logout declared
                                                    // directly on the runtime Application class is
                                                    // called by reflection. getDeclaredMethod does not
                                                    // find inherited methods. Any failure is printed,
                                                    // and the activity finishes either way.
                                                    if (-1 == result.getResult()) {
                                                        Application application = getActivity().getApplication();
                                                        try {
                                                            Method method = application.getClass().getDeclaredMethod("logout");
                                                            method.setAccessible(true);
                                                            method.invoke(application);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                }
                                            }
                                        }, 0);
                                    } catch (JSONException e) {
                                        // Malformed JSON gets a fixed toast and no adapter change,
                                        // so the list shown from the cache stays as it was.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(appContext, "解析异常", Toast.LENGTH_SHORT).show();
                                                if (refreshLayout.isRefreshing()) {
                                                    refreshLayout.setRefreshing(false);
                                                }
                                            }
                                        }, 0);
                                    }
                                } else {
                                    // The body is never read here, so the response is closed
                                    // explicitly to release it.
                                    response.close();
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(appContext, "网络异常", Toast.LENGTH_SHORT).show();
                                            if (refreshLayout.isRefreshing()) {
                                                refreshLayout.setRefreshing(false);
                                            }
                                        }
                                    }, 0);
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Overwrites the whole file. Errors are swallowed, and an unreadable cache file later just
     * falls through to the network path in loadStories.
     */
    void cacheStories(String cacheFileName, String data) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cacheDir + cacheFileName);
            fileOutputStream.write(data.getBytes(Charset.forName("utf-8")));
            fileOutputStream.flush();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh skips the cache and relies on a network callback to stop the spinner.
        loadStories(false);
    }

}
