/*
 * A process-wide singleton that fetches a popup ad, decodes its image and then tells the
 * registered listeners, with the image's width and height written into the ad info. Listeners are
 * held through weak references, and adding one that equals a live entry does nothing. loadPopup is
 * throttled by two values. The loading flag blocks overlapping requests. nextAllowedTime blocks
 * new requests for 600 ms after each successful delivery. The API call runs on the io scheduler,
 * and the decoded bitmap is delivered through the UI-thread executor.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.model.AdInfo;
import com.elrotro.appstore.pb.model.ItemWrapper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PopupManager {

    public interface PopupListener {
        void onPopup(AdInfo adInfo);
    }

    private static PopupManager instance;
    // earliest System.nanoTime() at which a new popup request may start
    private static long nextAllowedTime;

    /**
     * The instance is created lazily under the class lock. It is given the application context,
     * which the constructor does not keep.
     */
    public static PopupManager getInstance(Context context) {
        synchronized (PopupManager.class) {
            if (instance == null) {
                instance = new PopupManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The set is synchronized for single add and remove calls. Entries whose listener has been
     * collected stay in it and are skipped when delivering.
     */
    private final Set<WeakReference<PopupListener>> listeners = Collections.synchronizedSet(new HashSet<WeakReference<PopupListener>>());
    /**
     * True from the start of a request until the image succeeds or fails, or until the server
     * result is not 1.
     */
    private boolean loading;

    private PopupManager(Context ctx) {
        // The first loadPopup is allowed only once nanoTime has moved strictly past this value,
        // because the check uses <=.
        nextAllowedTime = System.nanoTime();
    }

    /**
     * Only live references are compared, using equals, so re-adding an equal listener is a no-op.
     */
    public void addListener(PopupListener listener) {
        if (listener != null) {
            boolean exists = false;
            for (WeakReference<PopupListener> reference : listeners) {
                PopupListener registered = reference.get();
                if (registered != null && registered.equals(listener)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Removes the first live reference whose listener equals the argument. Nothing happens when
     * none matches.
     */
    public void removeListener(PopupListener listener) {
        if (listener != null) {
            WeakReference<PopupListener> wlToRemove = null;
            for (WeakReference<PopupListener> reference : listeners) {
                PopupListener registered = reference.get();
                if (registered != null && registered.equals(listener)) {
                    wlToRemove = reference;
                    break;
                }
            }
            if (wlToRemove != null) listeners.remove(wlToRemove);
        }
    }

    public void loadPopup() {
        // Returns without doing anything while a request is in progress or before the throttle
        // time.
        if (loading || System.nanoTime() <= nextAllowedTime) {
            return;
        }
        loading = true;
        ApiClient.apiService.getPopupWindow(5)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new ApiSubscriber<ItemWrapper>(ItemWrapper.class) {
                    @Override
                    public void onSuccess(final ItemWrapper wrapper) {
                        // Only result 1 goes on to the image fetch. Any other result just clears
                        // loading.
                        if (wrapper.getResult() == 1) {
                            com.facebook.imagepipeline.core.ImagePipelineFactory
                                    .getInstance()
                                    .getImagePipeline()
                                    .fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequestBuilder
                                                    .newBuilderWithSource(Uri.parse(wrapper.getInfo().getImgUrl()))
                                                    .build(),
                                            null
                                    )
                                    .subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {

                                        @Override
                                        protected void onNewResultImpl(Bitmap bitmap) {
                                            loading = false;
                                            // 600000000 ns is 600 ms, so the next loadPopup can
                                            // start 0.6 s after this delivery at the earliest.
                                            nextAllowedTime = System.nanoTime() + 600000000L;
                                            // The decoded bitmap's size is written into the info
                                            // before any listener sees it.
                                            wrapper.getInfo().setImgW(bitmap.getWidth());
                                            wrapper.getInfo().setImgH(bitmap.getHeight());
                                            Iterator<WeakReference<PopupListener>> iterator = listeners.iterator();
                                            while (iterator.hasNext()) {
                                                WeakReference<PopupListener> wl = iterator.next();
                                                PopupListener listener = wl.get();
                                                if (listener != null) {
                                                    listener.onPopup(wrapper.getInfo());
                                                }
                                            }
                                        }

                                        @Override
                                        protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                                            // A failed image load clears loading but leaves
                                            // nextAllowedTime as it is, so a retry can start at
                                            // once.
                                            loading = false;
                                        }
                                    }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
                        } else {
                            loading = false;
                        }
                    }
                });
    }
}
