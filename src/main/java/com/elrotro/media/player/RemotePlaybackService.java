/*
 * A bound Android service that keeps a lesson playlist, plays it through a Playback created in
 * onCreate and relays player events to clients registered through the IPlaybackService binder.
 * Notification buttons send start intents whose EXTRA_CMD_NAME onStartCommand routes back into the
 * same binder methods. currentIndex and playMode are shared by the binder, onCompletion and these
 * commands, and the index is usually reduced modulo the playlist size when read. DownloadManager2
 * reports saved paths through the Observer update, and each lesson's download path is kept in step
 * with them.
 */
package com.elrotro.media.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.elrotro.media.IPlaybackService;
import com.elrotro.media.Lesson;
import com.elrotro.media.MediaCallback;
import com.elrotro.media.R;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.ui.LockScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class RemotePlaybackService extends Service
        implements Playback.Callback, Observer {

    /**
     * Static handler on the main looper; the notification update, broadcastTask and progressTask
     * all run through it.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds client callbacks; each broadcast over it is a beginBroadcast/finishBroadcast pair, and
     * dead client binders are dropped by the list itself.
     */
    private final RemoteCallbackList<MediaCallback> callbacks = new RemoteCallbackList<>();
    /**
     * May hold a value at or past the playlist size, since seekTo and setLessonList store the raw
     * index. Example: seekTo(7) with 3 lessons plays and reports index 1 (7 % 3) but stores 7.
     */
    int currentIndex;
    private Playback player;
    private NotificationManagerCompat notifier;
    private List<Lesson> playlist = new ArrayList<>();
    HashMap<String, String> downloadSavePaths = new HashMap<>();
    /**
     * 2 advances with wrap-around on completion, 1 replays through play(), 4 picks a random
     * lesson; for other values onCompletion only notifies clients.
     */
    int playMode = 2;
    private IPlaybackService.Stub binder = new IPlaybackService.Stub() {
        @Override
        public List<Lesson> getLessonList() {
            return playlist;
        }

        @Override
        public void play() throws RemoteException {
            if (player == null)
                return;
            if (playlist.size() == 0) {
                return;
            }
            // Unlike the modulo readers, an index past the end plays the last lesson: with
            // currentIndex 7 and 3 lessons this plays index 2, and currentIndex stays 7.
            if (currentIndex < playlist.size()) {
                player.play(playlist.get(currentIndex));
            }else {
                player.play(playlist.get(playlist.size()-1));
            }
        }

        @Override
        public void seekTo(int index) throws RemoteException {
            if (player == null)
                return;
            if (playlist.size() == 0) {
                return;
            }
            // A negative index gives a negative remainder in Java, so callers pass 0 or more;
            // onCompletion passes 0 to size-1.
            player.play(playlist.get(index % playlist.size()));
            currentIndex = index;
        }

        @Override
        public void pause() throws RemoteException {
            if (player != null) player.pause();
        }

        @Override
        public void stop() throws RemoteException {
            if (player != null) player.stop(false);
        }

        @Override
        public void setPlayType(int position) throws RemoteException {
            // Seeks within the current lesson, then posts progressTask at once so clients get the
            // new position a single time.
            if (player != null) player.seekTo(position);
            mainHandler.postDelayed(progressTask, 0);

        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (player != null) return player.isPlaying();
            return false;
        }

        @Override
        public void registerCallback(MediaCallback callback) throws
                RemoteException {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(MediaCallback callback) throws
                RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void setLessonList(List<Lesson> list, int index) throws
                RemoteException {
            // Keeps the caller's list object (an empty list for null) and then marks each lesson
            // with its saved download path. Lessons without a saved path get null, so a stale path
            // is cleared.
            playlist = list != null ? list : new ArrayList<Lesson>();
            downloadSavePaths = DownloadManager2.getInstance
                    (getApplicationContext()).getSavedPaths();
            if (playlist != null) {
                for (Lesson lesson : playlist) {
                    if (downloadSavePaths.containsKey(lesson.getId())) {
                        lesson.setDownloadSavePath(downloadSavePaths.get(lesson.getId()));
                    } else {
                        lesson.setDownloadSavePath(null);
                    }
                }
            }
            // Negative indexes become 0; larger ones are kept and wrapped on use, so index 5 with
            // 3 lessons plays index 2.
            currentIndex = Math.max(0, index);
            // An empty list plays nothing.
            if (playlist.size() > 0) {
                player.play(playlist.get(currentIndex % playlist.size()));
            }
        }

        @Override
        public void addLessons(List<Lesson> list, int index) throws RemoteException {
            try {
                // Only fills an empty playlist; a non-empty one is left unchanged. This does not
                // start playback. It only reports STATE_NONE so the notification and clients refresh.
                if (playlist == null || playlist.size() == 0) {
                    if (list != null && list.size() > 0) {
                        playlist = list;
                        downloadSavePaths = DownloadManager2.getInstance
                                (getApplicationContext()).getSavedPaths();
                        for (Lesson lesson : playlist) {
                            if (downloadSavePaths.containsKey(lesson.getId())) {
                                lesson.setDownloadSavePath(downloadSavePaths.get(lesson.getId()));
                            } else {
                                lesson.setDownloadSavePath(null);
                            }
                        }
                        currentIndex = Math.max(0, index);
                        // A lesson is reported under currentIndex modulo size. Any exception in
                        // this method is swallowed.
                        onStateChanged(playlist.get(currentIndex % playlist.size()).getId(), PlaybackStateCompat.STATE_NONE);
                    }
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void next() throws RemoteException {
            if (playMode == 2) {
                if (player == null)
                    return;
                if (playlist.size() == 0) {
                    return;
                }
                int index = currentIndex + 1;
                // Example with 3 lessons: currentIndex 2 gives 3, which wraps to 0; a stored 7
                // gives 8, which also wraps to 0.
                if (index >= playlist.size()) {
                    index = 0;
                }
                player.play(playlist.get(index % playlist.size()));
                currentIndex = index;
            } else {
                // In modes other than 2, next and previous act like a finished track: mode 1
                // replays, mode 4 picks at random, and clients get onStart.
                onCompletion();
            }

        }

        @Override
        public void previous() throws RemoteException {
            if (playMode == 2) {
                if (player == null)
                    return;
                if (playlist.size() == 0) {
                    return;
                }
                int index = currentIndex - 1;
                if (index < 0) {
                    // Example with 3 lessons: currentIndex 0 gives -1, which wraps to 2.
                    index = playlist.size() - 1;
                }
                player.play(playlist.get(index % playlist.size()));
                currentIndex = index;
            } else {
                onCompletion();
            }
        }

        @Override
        public Lesson getCurrentLesson() throws RemoteException {
            if (playlist == null || playlist.size() == 0) {
                return null;
            }
            return playlist.get(currentIndex % playlist.size());
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            // Reports player.getState(), or STATE_NONE when there is no player.
            if (player != null) return player.getState();
            return PlaybackStateCompat.STATE_NONE;
        }


        @Override
        public int getDuration() {
            // Returns the play mode, not a media duration.
            return playMode;
        }

        @Override
        public void setSpeed(int value) {
            // Stores the value as the play mode and sends it to every client through
            // onPlayModeChanged.
            playMode = value;
            onPlayModeChanged(playMode);
        }

        @Override
        public void playLesson(Lesson lesson) {
            // Removal uses List.remove, which matches by equals. A lesson before the current one
            // moves currentIndex back, so it still names the lesson that plays.
            if (playlist.indexOf(lesson) >= 0 && playlist.indexOf(lesson) < currentIndex % playlist.size()) {
                // Example: [A, B, C] with currentIndex 2, removing A moves currentIndex to 1,
                // where C sits in [B, C]. An empty playlist makes indexOf -1, so the && stops
                // before the modulo by zero.
                currentIndex = currentIndex % playlist.size() - 1;
            }
            playlist.remove(lesson);
        }
    };
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Fires only for screen-off; the activity is started from a service context, which
                // needs FLAG_ACTIVITY_NEW_TASK.
                if (intent.getAction() == Intent.ACTION_SCREEN_OFF) {
                    if (binder.isPlaying()) {
                        Intent lockIntent = new Intent(context, LockScreenActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lockIntent);

                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands come from the notification's PendingIntents and are matched without regard to
        // case; an unknown or empty command does nothing.
        if (intent != null && intent.hasExtra("EXTRA_CMD_NAME")) {
            String cmd = intent.getStringExtra("EXTRA_CMD_NAME");
            if (!TextUtils.isEmpty(cmd)) {
                if (cmd.equalsIgnoreCase("playMode")) {
                    if (intent.hasExtra("EXTRA_PLAY_MODEL_VALUE")) {
                        // The current mode is the default, so a missing value keeps it.
                        playMode = intent.getIntExtra("EXTRA_PLAY_MODEL_VALUE", playMode);
                        onPlayModeChanged(playMode);

                    }
                } else if (cmd.equalsIgnoreCase("play")) {
                    try {
                        binder.play();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else if (cmd.equalsIgnoreCase("pause")) {
                    try {
                        binder.pause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmd.equalsIgnoreCase("next")) {
                    try {
                        binder.next();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (cmd.equalsIgnoreCase("pre")) {
                    try {
                        binder.previous();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with deleteObserver in onDestroy.
        DownloadManager2.getInstance(getApplicationContext()).addObserver(this);
        // Binder methods that check for a null player do nothing until this has run.
        player = new LocalAudioPlayer(getApplicationContext());
        player.setCallback(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(screenOffReceiver, filter);
        notifier = NotificationManagerCompat.from(this);
        // On API 26 and later the channel has to exist before showNotification posts on it.
        createNotificationChannel();
    }

    @Override
    public void onProgress(int position, int duration) {

    }

    @Override
    public synchronized void onPlayModeChanged(int mode) {
        // The mode argument is ignored; the current playMode field is sent instead. Every
        // beginBroadcast must be followed by finishBroadcast, because RemoteCallbackList rejects a
        // second beginBroadcast while one is open.
        int count = callbacks.beginBroadcast();
        // Clients get the mode through their onProgress method.
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onProgress(playMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void onCompletion() {
        // Whatever the mode does, every client then gets onStart below.
        if (playMode == 2) {
            try {
                binder.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (playMode == 1) {
            try {
                binder.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (playMode == 4 && playlist.size() > 0) {
            try {
                int index = -1;
                // pick a different item unless there is only one
                do {
                    index = new Random().nextInt(playlist.size());
                } while (currentIndex == index && playlist.size() > 1);

                // seekTo plays the drawn lesson and stores the drawn index as currentIndex.
                binder.seekTo(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void onStateChanged(final String mediaId, final int state) {
        // Posted to the main thread; the lesson shown is the current one when the runnable runs,
        // not the one named by mediaId.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showNotification(binder.getCurrentLesson(), state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
        // Removed first so that at most one broadcastTask is queued. Only STATE_PLAYING restarts it, so
        // any other state stops the once-per-second updates.
        mainHandler.removeCallbacks(broadcastTask);
        // The 10 ms delay starts the first update almost at once; each run reposts itself.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
			mainHandler.postDelayed(broadcastTask,10);
        }
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // Clients receive the media id and state through their onError method.
                callbacks.getBroadcastItem(i).onError(mediaId, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The RemoteCallbackList will take care of removing
            // the dead object for us.
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void onError(String error) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // The error text reaches clients through onTitleChanged.
                callbacks.getBroadcastItem(i).onTitleChanged(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The RemoteCallbackList will take care of removing
            // the dead object for us.
        }
        callbacks.finishBroadcast();
    }

    @Override
    public synchronized void setCurrentMediaId(String mediaId) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // The media id reaches clients through onMessage.
                callbacks.getBroadcastItem(i).onMessage(mediaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Passes true on shutdown, where the binder's stop passes false.
            player.stop(true);
        }
        DownloadManager2.getInstance(getApplicationContext()).deleteObserver(this);
        unregisterReceiver(screenOffReceiver);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof DownloadManager2) {
            if (arg != null && arg instanceof HashMap) {
                // The cast takes the map as lesson id to path; the loop gives each lesson the same
                // marking as setLessonList.
                downloadSavePaths = (HashMap<String, String>) arg;
                if (playlist != null) {
                    for (Lesson lesson : playlist) {
                        if (downloadSavePaths.containsKey(lesson.getId())) {
                            lesson.setDownloadSavePath(downloadSavePaths.get(lesson.getId()));
                        } else {
                            lesson.setDownloadSavePath(null);
                        }
                    }
                }
            }
        }
    }

    void showNotification(Lesson audioItem, int state) {

        // Cancel and notify share id 6537, so each call replaces the one playback notification or
        // removes it.
        if (audioItem == null) {
            notifier.cancel(6537);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, CHANNEL_ID);
        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.story_play_control);

        // The cover is fetched at 100 by 100 from getClass_cover(); a failed fetch leaves the
        // layout's own icon.
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline()
                .fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(audioItem.getClass_cover()))
                        .setResizeOptions(new ResizeOptions(100, 100)).build(), null);
        final com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber dataSubscriber =
                new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        remoteViews
                                .setImageViewBitmap(R.id.storyIcon, bitmap);
                    }

                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

                    }
                };
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());

        remoteViews.setTextViewText(R.id.titleTextView, audioItem.getName());

        // In STATE_PLAYING the button sends pause; in every other state it sends play.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.controlButton, R.drawable.ic_play_b);
            Intent intent = new Intent(getApplicationContext(), RemotePlaybackService.class);
            intent.putExtra("EXTRA_CMD_NAME", "pause");
            // Every PendingIntent here targets this service, so distinct request codes (0x110 to
            // 0x115) keep them apart; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0x110, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.controlButton, pendingIntent);
        } else {
            remoteViews.setImageViewResource(R.id.controlButton, R.drawable.ic_pause_b);
            Intent intent = new Intent(getApplicationContext(), RemotePlaybackService.class);
            intent.putExtra("EXTRA_CMD_NAME", "play");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0x111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.controlButton, pendingIntent);
        }

        Intent nextIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        nextIntent.putExtra("EXTRA_CMD_NAME", "next");
        PendingIntent nextPendingIntent = PendingIntent.getService(getApplicationContext(), 0x112, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.nextButton, nextPendingIntent);

        Intent preIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        preIntent.putExtra("EXTRA_CMD_NAME", "pre");
        PendingIntent prePendingIntent = PendingIntent.getService(getApplicationContext(), 0x113, preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previousButton, prePendingIntent);

        builder.setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setSmallIcon(getResources().getIdentifier("ic_launcher_round", "mipmap", getPackageName()));
        Notification notification = builder.build();
        Intent deleteIntent = new Intent(getApplicationContext(), RemotePlaybackService.class);
        deleteIntent.putExtra("EXTRA_CMD_NAME", "pause");
        // Dismissing the notification sends pause to this service.
        notification.deleteIntent = PendingIntent.getService(getApplicationContext(), 0x114, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            PackageManager packageManager = this.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(this.getPackageName());
            // Opens the first launcher activity of this package when the notification is tapped;
            // if none is found or the query fails, there is no tap action.
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (resolves != null && resolves.size() != 0) {
                ResolveInfo resolveinfo = resolves.get(0);
                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                newIntent.setComponent(new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name));
                notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0x115, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned, not combined, so FLAG_NO_CLEAR replaces the flags the builder set.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notifier.notify(6537, notification);
    }

    private static final String CHANNEL_ID = "playback_channel_01";

    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Low importance makes no sound; creating a channel that exists has no effect.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Timber",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

	/**
	 * While STATE_PLAYING holds, this sends position and duration to clients, then reposts itself every
	 * 1000 ms until onStateChanged removes it.
	 */
	Runnable broadcastTask = new Runnable() {
		@Override
		public void run() {
			// Takes the service lock that the synchronized callback methods use, so no two
			// broadcasts on callbacks are open at once.
			synchronized (RemotePlaybackService.this) {
				int count = callbacks.beginBroadcast();
				for (int i = 0; i < count; i++) {
					try {
						callbacks.getBroadcastItem(i).onBufferingUpdate(player.getCurrentPosition(),player.getDuration());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				callbacks.finishBroadcast();
			}
			// Reposted outside the lock; only removeCallbacks in onStateChanged stops the cycle.
			mainHandler.postDelayed(this, 1*1000);
		}
	};
	/**
	 * Same broadcast as broadcastTask but runs once, without reposting.
	 */
	Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			synchronized (RemotePlaybackService.this) {
				int count = callbacks.beginBroadcast();
				for (int i = 0; i < count; i++) {
					try {
						callbacks.getBroadcastItem(i).onBufferingUpdate(player.getCurrentPosition(),player.getDuration());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				callbacks.finishBroadcast();
			}
		}
	};

}
