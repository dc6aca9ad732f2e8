/*
 * Process-wide singleton that binds to RemotePlaybackService and forwards its calls through the
 * IPlaybackService binder. Until the connection arrives every call does nothing or returns a
 * default, and a RemoteException is printed and treated the same way. A queue given to updateQueue
 * before binding is held and sent in onServiceConnected. The service reports back through
 * serviceCallback, which fans events out to the registered Playback.Callbacks. State and progress
 * are posted to the main thread, while the other events are delivered directly. The last position
 * and duration are cached so that a newly added callback gets them at once.
 */
package com.elrotro.media.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elrotro.media.Lesson;
import com.elrotro.media.MediaCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlaybackServiceClient {

    static PlaybackServiceClient instance;
    /**
     * Handler on the main looper; state and progress updates are posted through it so that
     * listeners receive them on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Added and removed on the main thread while service callbacks iterate it on binder threads.
     */
    Set<Playback.Callback> callbacks = new CopyOnWriteArraySet<Playback.Callback>();

    /**
     * Null before the connection arrives and after a disconnect; each forwarding method checks it
     * first.
     */
    com.elrotro.media.IPlaybackService service;

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlaybackServiceClient.this.service = com.elrotro.media.IPlaybackService.Stub.asInterface(service);
            // With service now set, updateQueue sends the queue saved while unbound, before the
            // callback is registered.
            updateQueue(pendingQueue, pendingIndex);
            try {
                PlaybackServiceClient.this.service.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                PlaybackServiceClient.this.service.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            PlaybackServiceClient.this.service = null;
        }
    };

    /**
     * Last progress reported by the service; addCallback replays it, and both are 0 until the
     * first update.
     */
    volatile int duration;
    volatile int position;
    /**
     * Only the latest unbound updateQueue call is kept; each call overwrites the previous one.
     */
    private List<Lesson> pendingQueue;
    private int pendingIndex;

    private PlaybackServiceClient(Context context) {
        // BIND_AUTO_CREATE starts the service if needed, but the connection arrives later, so
        // service stays null right after construction.
        context.bindService(new Intent(context, RemotePlaybackService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void addCallback(Playback.Callback callback) {
        callbacks.add(callback);
        // The new listener gets the cached progress immediately on the calling thread, even when
        // the set already held it.
        callback.onProgress(position, duration);
    }

    public void removeCallback(Playback.Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * The first call creates the client and binds. Later calls ignore their context, so the
     * binding stays tied to the context given first.
     */
    public static PlaybackServiceClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PlaybackServiceClient.class) {
                if (instance == null) {
                    instance = new PlaybackServiceClient(context);
                }
            }
        }
        return instance;
    }

    public void play() {
        if (service != null) {
            try {
                service.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getState() {
        if (service != null) {
            try {
                return service.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Without a connection, or after a RemoteException, this reports STATE_NONE.
        return PlaybackStateCompat.STATE_NONE;
    }

    public Lesson getCurrentMedia() {
        if (service != null) {
            try {
                return service.getCurrentLesson();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void next() {
        if (service != null) {
            try {
                service.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int position) {
        if (service != null) {
            try {
                service.setPlayType(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void skipPrevious() {
        if (service != null) {
            try {
                service.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setQueue(List<Lesson> queue, int index) {
        // Unlike updateQueue, a queue given while unbound is dropped rather than kept for the
        // connection.
        if (service != null) {
            try {
                service.setLessonList(queue, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateQueue(List<Lesson> queue, int index) {
        if (service != null) {
            try {
                service.addLessons(queue, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingQueue = queue;
            pendingIndex = index;
        }
    }

    public List<Lesson> getQueue() {
        if (service != null) {
            try {
                return service.getLessonList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getRepeatMode() {
        if (service != null) {
            try {
                return service.getDuration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }

    public void setRepeatMode(int mode) {
        if (service != null) {
            try {
                service.setSpeed(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeItem(Lesson lesson) {
        if (service != null) {
            try {
                service.playLesson(lesson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads currentMediaId and currentState when it runs, not when posted, so it delivers the
     * latest pair.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            for (Playback.Callback cb : callbacks) {
                cb.onStateChanged(currentMediaId, currentState);
            }
        }
    };


    MediaCallback.Stub serviceCallback = new MediaCallback.Stub() {
        @Override
        public void onStart() throws RemoteException {
            // This loop and the other direct loops run on the thread that invoked the stub, not
            // the main thread.
            for (Playback.Callback cb : callbacks) {
                cb.onCompletion();
            }
        }

        @Override
        public void onError(String mediaId, int state) throws RemoteException {
            currentMediaId = mediaId;
            currentState = state;
            // Removing the pending post before posting again makes rapid updates collapse.
            // Example: three calls 2 ms apart lead to one delivery, 10 ms after the third,
            // carrying the third pair.
            mainHandler.removeCallbacks(notifyRunnable);
            mainHandler.postDelayed(notifyRunnable, 10);
        }

        @Override
        public void onTitleChanged(String message) throws RemoteException {
            for (Playback.Callback cb : callbacks) {
                cb.onError(message);
            }
        }

        @Override
        public void onMessage(String mediaId) throws RemoteException {
            currentMediaId = mediaId;
            for (Playback.Callback cb : callbacks) {
                cb.setCurrentMediaId(mediaId);
            }
        }

        @Override
        public void onBufferingUpdate(int position, int duration) throws RemoteException {
            PlaybackServiceClient.this.duration = duration;
            PlaybackServiceClient.this.position = position;
            // Final copies are captured so that each post delivers its own pair. These updates are
            // not collapsed: every call posts a new Runnable with no delay.
            final int progress = position;
            final int total = duration;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Playback.Callback cb : callbacks) {
                        cb.onProgress(progress, total);
                    }
                }
            }, 0);

        }

        @Override
        public void onProgress(int playMode) throws RemoteException {
            for (Playback.Callback cb : callbacks) {
                cb.onPlayModeChanged(playMode);
            }
        }
    };
    private String currentMediaId = "";
    private int currentState;

    public void clearCallbacks() {
        // Removes every listener; the cached position and duration stay for the next addCallback.
        callbacks.clear();

    }
}
