/*
 * Stores server responses as JSON files in the app cache directory and reads them back, and closes
 * streams and cursors without raising errors. writeCache serialises with fastjson and readCache
 * parses the same path with Gson, so the two meet only through the JSON text and the file name.
 * Both resolve the file against MBKApplication.instance, which must already be set.
 */
package com.elrotro.appstore.pb.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.google.common.io.Files;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;

public class CacheUtils {
    static Handler MAIN_HANDLER;
    static int BUFFER_SIZE = 2048;
    static ListeningExecutorService EXECUTOR;

    static {
        // Wraps AsyncTask's shared thread pool, so tasks sent through EXECUTOR compete with every
        // AsyncTask in the process.
        EXECUTOR = MoreExecutors.listeningDecorator((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
        // Bound to the main looper, so it can be built on whatever thread first loads the class.
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    public CacheUtils() {
        super();
    }

    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            // Any Throwable from close, even an Error, is swallowed; a null argument does nothing.
            try {
                closeable.close();
            }
            catch(Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if(cursor != null) {
            try {
                cursor.close();
            }
            catch(Throwable ignored) {
            }
        }
    }

    // Reads a JSON file from the app cache directory and parses it into the given type
    public static <E> E readCache(String fileName, Class<E> clazz) throws IOException {
        // A missing or unreadable file reaches the caller as an IOException, unlike writeCache,
        // which never throws.
        return new Gson().fromJson(Files.asByteSource(new File(MBKApplication.instance.getCacheDir().getAbsolutePath() + File.separator + fileName)).asCharSource(Charset.forName("utf-8")).read(), clazz);
    }

    // Only responses with result 1 are written to the cache
    public static void writeCache(String fileName, BaseResponse response) {
        try {
            // A null response throws here, and the catch below absorbs it.
            if(1 == response.getResult()) {
                byte[] data = JSON.toJSONString(response).getBytes(Charset.forName("utf-8"));
                File file = new File(MBKApplication.instance.getCacheDir().getAbsolutePath() + File.separator + fileName);
                // Replaces any earlier file of the same name in full.
                Files.write(data, file);
            }
        }
        catch(Exception e) {
            // A failure is only printed, and the caller cannot tell that nothing was cached.
            e.printStackTrace();
        }

    }
}
