/*
 * A singleton that keeps splash ads both in memory and in the "splash" SharedPreferences file, as
 * fastjson strings keyed by the ad id. fetchSplash asks the server for one ad and stores it under
 * its id. If the ad is active now, it also starts a decode of the ad's image without using the
 * result. loadActiveSplash reloads every stored entry and returns the first active one it finds.
 * An ad counts as active when its status is 1 and the current millisecond time falls between its
 * start and end time, ends included.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.model.PopupAd;
import com.elrotro.appstore.pb.model.PopupAdWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SplashCache {

    private static SplashCache instance;

    /**
     * Keyed by the ad id as a string, the same key used in the preferences file. Nothing is ever
     * removed, so expired ads stay in the map.
     */
    private final Map<String, PopupAd> cachedSplashes = Collections.synchronizedMap(new HashMap<String, PopupAd>());
    private SharedPreferences prefs;

    private SplashCache(Context context) {
        this.prefs = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    /**
     * Re-reads the whole file on every call. Non-string values and strings that fail to parse are
     * skipped. Because the map is a HashMap, it is undefined which ad is returned when several are
     * active. Returns null when none is active.
     */
    public PopupAd loadActiveSplash() {
        Map<String, ?> all = prefs.getAll();
        for (String key : all.keySet()) {
            if (all.get(key) instanceof String) {
                try {
                    PopupAd splash = com.alibaba.fastjson.JSON.parseObject((String) all.get(key), PopupAd.class);
                    cachedSplashes.put(key, splash);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        for (PopupAd splash : cachedSplashes.values()) {
            if (1 == splash.getStatus()
                    && splash.getStartTime() <= System.currentTimeMillis()
                    && splash.getEndTime() >= System.currentTimeMillis()) {
                return splash;
            }
        }
        return null;
    }

    public void fetchSplash() {
        ApiClient.apiService.findCoverByPop("android").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new ApiSubscriber<PopupAdWrapper>(PopupAdWrapper.class) {
                    @Override
                    public void onSuccess(PopupAdWrapper wrapper) {
                        if (1 == wrapper.getResult()) {
                            // The id is turned into a string key, so id 42 is stored under "42". A
                            // later fetch of the same id overwrites both the map entry and the
                            // stored JSON.
                            cachedSplashes.put(wrapper.getInfo().getId() + "", wrapper.getInfo());
                            // commit writes synchronously, and this callback runs on the io
                            // scheduler.
                            prefs.edit().putString(wrapper.getInfo().getId() + "", com.alibaba.fastjson.JSON.toJSONString(wrapper.getInfo())).commit();
                            if (1 == wrapper.getInfo().getStatus()
                                    && wrapper.getInfo().getStartTime() <= System.currentTimeMillis()
                                    && wrapper.getInfo().getEndTime() >= System.currentTimeMillis()) {
                                // The image is fetched and decoded ahead of display. Both result
                                // callbacks are empty, so the bitmap is not kept here. Any
                                // exception thrown while starting the fetch is swallowed.
                                try {
                                    com.facebook.imagepipeline.core.ImagePipelineFactory
                                            .getInstance()
                                            .getImagePipeline()
                                            .fetchDecodedImage(
                                                    com.facebook.imagepipeline.request.ImageRequestBuilder
                                                            .newBuilderWithSource(Uri.parse(wrapper.getInfo().getImgUrl()))
                                                            .build(),
                                                    null)
                                            .subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                                                @Override
                                                protected void onNewResultImpl(Bitmap bitmap) {
                                                }

                                                @Override
                                                protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                                                }
                                            }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Created lazily under the class lock with the application context, which is used to open the
     * "splash" file.
     */
    public static SplashCache getInstance(Context context) {
        synchronized (SplashCache.class) {
            if (instance == null) {
                instance = new SplashCache(context.getApplicationContext());
            }
        }
        return instance;
    }
}
