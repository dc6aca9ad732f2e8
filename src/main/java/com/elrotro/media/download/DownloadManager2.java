/*
 * Starts HTTP downloads and tracks the ones in progress, keyed by each task's tag. enqueue()
 * stores the OkHttp call, the task and its FileDownloadCallback in three static maps, takes a wake
 * lock and hands the call to a client that runs one request at a time. remove(), discard() and
 * cancel() clear all three entries for a tag and release the wake lock once no calls remain. The
 * callback calls cancel() when a download finishes, is cancelled or fails. getInstance() must run
 * before getContext() returns a context.
 */
package com.elrotro.media.download;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.elrotro.media.cache.Md5Util;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadManager2 implements TaskCanceller {

    /**
     * All three maps are filled together in enqueue and cleared together. A tag counts as in
     * progress exactly while it is a key of calls.
     */
    static final Map<Object, Call> calls = Collections.synchronizedMap(new HashMap<>());
    public static final Map<Object, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<>());
    static final Map<Object, FileDownloadCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * The dispatcher's single-thread executor makes enqueued calls run one after another. The pool
     * keeps at most one idle connection, for one minute, and hostname checks use the platform
     * default verifier.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
            .connectionPool(new ConnectionPool(1, 1, TimeUnit.MINUTES))
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .build();
    /**
     * Set once and ending in a separator, so a file name can be appended to it directly.
     */
    static String downloadDir;
    static DownloadManager2 instance;
    /**
     * Remains null until getInstance runs, and CourseDownloadTask skips its database write while
     * it is null.
     */
    private static Context appContext;

    PowerManager.WakeLock wakeLock;

    private DownloadManager2(Context context) {
        appContext = context;
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = context.getExternalFilesDir("storyDownload").getAbsolutePath() + File.separator;
            //noinspection ResultOfMethodCallIgnored
            new File(downloadDir).mkdirs();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    public DownloadTask enqueue(DownloadTask task) {
        if (client != null) {
            // A second enqueue with a tag already in progress returns the task that is running,
            // not the new one.
            if (calls.containsKey(task.getTag())) {
                return tasks.get(task.getTag());
            } else {
                try {
                    // The file is named by the MD5 of the URL, so the same URL always maps to the
                    // same file in downloadDir.
                    String filePath = downloadDir + Md5Util.md5(task.getUrl());
                    FileDownloadCallback callback = new FileDownloadCallback(filePath, task);
                    callback.setCanceller(this);
                    Request request = new Request.Builder().tag(task.getTag()).get().url(task.getUrl()).build();
                    Call call = client.newCall(request);
                    callback.postStatus(2);
                    // The maps are filled and the wake lock taken before enqueue, so contains and
                    // duplicate enqueues see the task immediately, and a download that ends at once
                    // finds what to drop and release.
                    calls.put(request.tag(), call);
                    tasks.put(request.tag(), task);
                    callbacks.put(request.tag(), callback);
                    acquireWakeLock(appContext);
                    call.enqueue(callback);
                    return task;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the lock held exactly while downloads remain. It does nothing if no download has ever
     * created the lock.
     */
    private void updateWakeLock(boolean downloading) {
        if (wakeLock != null) {
            if (downloading && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!downloading && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
    
    /**
     * The lock is not reference counted, so any number of acquires is undone by a single release
     * in updateWakeLock.
     */
    private void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadManager2.class.getName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } else if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Cancels the call and tells listeners 16, which CourseDownloadTask turns back into 1. The
     * cancel that postStatus then triggers finds no entry and only updates the wake lock.
     */
    public void remove(Object tag) {
        if (calls.containsKey(tag)) {
            Call call = calls.remove(tag);
            call.cancel();
            tasks.remove(tag);
            FileDownloadCallback callback = callbacks.remove(tag);
            callback.postStatus(16);
        }
        updateWakeLock(!calls.isEmpty());
    }

    /**
     * Same as remove but silent: no status reaches listeners. It is safe for tags that are absent.
     */
    public void discard(Object tag) {
        if (calls.containsKey(tag)) {
            Call call = calls.remove(tag);
            call.cancel();
            tasks.remove(tag);
            callbacks.remove(tag);
        }
        updateWakeLock(!calls.isEmpty());
    }

    public boolean contains(Object tag) {
        if (tag == null) {
            return false;
        }
        return calls.containsKey(tag);
    }

    public DownloadTask getTask(Object tag) {
        if (calls.containsKey(tag)) {
            return tasks.get(tag);
        }
        return null;
    }

    @Override
    public void cancel(DownloadTask task) {
        if (task != null) {
            discard(task.getTag());
        }
    }
}
