/*
 * Downloads lyric text by URL and keeps it in the app's external "Lyric" directory, naming each
 * file by the MD5 of its URL. loadLyric registers the caller's callback and then either reports
 * the cached file or starts downloadLyric. downloadLyric writes the body to a temporary file and
 * renames it into place. Results go out through a shared set of weakly held listeners, so a
 * callback needs a strong reference elsewhere to be called, and one request's outcome reaches
 * every live listener. removeListener takes one out of that set.
 */
package com.elrotro.appstore.pb.util;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.text.TextUtils;

import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.media.cache.Md5Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class LyricLoader extends LiveData<File> {

    /**
     * The concurrent set lets the download thread iterate while loadLyric adds entries; cleared
     * references are skipped when notifying but stay in the set.
     */
    final Set<WeakReference<LyricCallback>> listeners = Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<LyricCallback>, Boolean>());

    static LyricLoader instance;

    // Single-threaded dispatcher so lyric downloads run one at a time
    static OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), Util.threadFactory("OkHttp Dispatcher", false))))
            .build();

    public static LyricLoader getInstance(Context context) {
        // The context passed on the first call builds the directory, and later contexts are
        // ignored.
        synchronized (LyricLoader.class) {
            if (instance == null) {
                instance = new LyricLoader(context);
            }
        }
        return instance;
    }

    private LyricLoader(Context context) {
        // Creates the Lyric directory up front so the download's temporary file can be opened in
        // it.
        new File(context.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator).mkdirs();
    }

    /**
     * The given callback alone hears a network failure or a non-success status; any other outcome
     * goes to all listeners.
     */
    void downloadLyric(final String url, final LyricCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A response that is not successful is closed and, like a network failure, reaches
                // only the requesting callback.
                if (response.isSuccessful()) {
                    BufferedReader br = null;
                    BufferedWriter bw = null;
                    try {
                        // Same name loadLyric checks, so a file present under it counts as a
                        // finished download.
                        File file = new File(MBKApplication.instance.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator + Md5Util.md5(url));
                        // Partial content stays under the "_temp" name until the rename, so
                        // loadLyric never finds a half-written lyric.
                        File temp = new File(MBKApplication.instance.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator + Md5Util.md5(url) + "_temp");
                        // The lyric is read as GB2312 and stored as UTF-8
                        br = new BufferedReader(new InputStreamReader(response.body().byteStream(), "gb2312"));
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF-8"));
                        String line;
                        // readLine drops line endings and each line is written back with "\n", so
                        // "a\r\nb" is stored as "a\nb\n".
                        while ((line = br.readLine()) != null) {
                            bw.write(line + "\n");
                        }
                        // Flushes the buffered text to the temporary file before it is renamed.
                        bw.flush();
                        // renameTo reports failure by returning false, which is turned into a
                        // "rename fail!" error for all listeners.
                        if (temp.renameTo(file)) {
                            for (WeakReference<LyricCallback> listener : listeners) {
                                if (listener.get() == null) {
                                    continue;
                                }
                                listener.get().onSuccess(file);
                            }
                        } else {
                            for (WeakReference<LyricCallback> listener : listeners) {
                                if (listener.get() == null) {
                                    continue;
                                }
                                listener.get().onError(new Exception("rename fail!"));
                            }
                        }
                    } catch (Exception e) {
                        // Read, write or decoding errors go to every live listener, not only the
                        // requester.
                        for (WeakReference<LyricCallback> listener : listeners) {
                            if (listener.get() == null) {
                                continue;
                            }
                            listener.get().onError(e);
                        }
                    } finally {
                        CacheUtils.closeQuietly(br);
                        CacheUtils.closeQuietly(bw);
                    }
                } else {
                    // Closing the unused response frees its connection for the single-threaded
                    // dispatcher.
                    response.close();
                    if (callback != null) {
                        callback.onError(new IOException("HTTP " + response.code()));
                    }
                }
            }
        });
    }

    /**
     * Matches by equals on the live referent and removes only the first match; because each
     * loadLyric call adds a new WeakReference, a callback registered twice needs two removals.
     */
    public void removeListener(LyricCallback callback) {
        if (callback != null) {
            WeakReference<LyricCallback> matched = null;
            for (WeakReference<LyricCallback> listener : listeners) {
                LyricCallback cb = listener.get();
                if (null != cb && callback.equals(cb)) {
                    matched = listener;
                    break;
                }
            }
            if (null != matched) {
                listeners.remove(matched);
            }
        }

    }

    public synchronized void loadLyric(String url, LyricCallback callback) {
        // Registering before the existence check means the caller is among those notified, even on
        // a cache hit.
        File file = new File(MBKApplication.instance.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator + Md5Util.md5(url));
        if (callback != null) {
            listeners.add(new WeakReference<>(callback));
        }
        if (file.exists()) {
            // On a cache hit every live listener, including earlier ones, gets onSuccess at once
            // on the calling thread, while downloads report on the dispatcher thread.
            for (WeakReference<LyricCallback> listener : listeners) {
                if (listener.get() == null) {
                    continue;
                }
                listener.get().onSuccess(file);
            }
        } else {
            // With no cached file, a null or empty URL is reported as an error to all listeners
            // rather than requested.
            if (!TextUtils.isEmpty(url)) {
                downloadLyric(url, callback);
            } else {
                for (WeakReference<LyricCallback> listener : listeners) {
                    if (listener.get() == null) {
                        continue;
                    }
                    listener.get().onError(new Exception("url is null"));
                }
            }
        }
    }

    public interface LyricCallback {
        void onSuccess(File file);
        void onError(Exception e);
    }

}
