package com.elrotro.media.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elrotro.media.Lesson;
import com.elrotro.media.download.DownloadTask;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Process-wide singleton holding a class id to saved file path map for downloaded tracks.
 * Observers are notified with that map each time it is rebuilt.
 */
public class DownloadManager2 extends Observable {

    /**
     * Replaced whole by each refresh, never changed in place, so readers on other threads see a
     * complete map.
     */
    private volatile HashMap<String, String> savedPaths = new HashMap<>();
    public Map<String, Lesson> tracks = Collections.synchronizedMap(new HashMap<String, Lesson>());
    private Context context;
    static DownloadManager2 instance;
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The map is loaded at creation. It is reloaded whenever the provider reports a change to the
     * track URI or to any URI below it.
     */
    private DownloadManager2(Context context) {
        this.context = context;
        this.refresh();

        context.getContentResolver()
                .registerContentObserver(Uri.parse("content://" + context.getPackageName() + ".story.provider/track"),
                        true, contentObserver);
    }

    /**
     * Tracks are keyed by class id, so a later track with the same id replaces the earlier one. A
     * null list does nothing, and failures are ignored.
     */
    public void addTracks(List<Lesson> tracks) {
        try {
            if (tracks != null) {
                for (Lesson track : tracks) {
                    this.tracks.put(track.getClass_id(), track);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 将对应的课程标记为已评测
     */
    public synchronized void markVoted(int bannerType, String classID) {
        // Sets voted to 1 on rows matching both class id and banner type. The banner type is
        // passed in its string form, and failures are ignored.
        try {
            ContentValues values = new ContentValues();
            values.put("voted", 1);
            context.getContentResolver()
                    .update(Uri.parse("content://" + context.getPackageName() + ".story.provider/track"), values,
                            "class_id = ? AND banner_type = ?",
                            new String[]{classID, "" + bannerType});
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs on the main thread through mainHandler and only schedules a reload.
     */
    ContentObserver contentObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    /**
     * The query and file checks run on a background pool thread, one refresh at a time. Observers
     * are notified on the main thread afterwards.
     */
    void refresh() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A registered download writes its row only when it ends, so its file is kept;
                // taken before the query, so a download that ends meanwhile has its row read.
                Set<String> running = new HashSet<>();
                synchronized (com.elrotro.media.download.DownloadManager2.tasks) {
                    for (DownloadTask task : com.elrotro.media.download.DownloadManager2.tasks.values()) {
                        running.add(Md5Util.md5(task.getUrl()));
                    }
                }
                final Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + ".story.provider/track"), new String[]{"class_id", "save_path"}, null, null, null);
                final HashMap<String, String> paths = new HashMap<>();
                while (cursor != null && cursor.moveToNext()) {
                    // Rows whose file no longer exists are left out of the map.
                    if (new File(cursor.getString(1)).exists()) {
                        paths.put(cursor.getString(0), cursor.getString(1));
                    }
                }
                savedPaths = paths;

                // Remove stray download files that no stored track refers to.
                try {
                    File dir = context.getExternalFilesDir("storyDownload");
                    if (dir != null && dir.exists() && dir.isDirectory()) {
                        for (File file : dir.listFiles()) {
                            // Only plain files with 32-character names, the length of an
                            // Md5Util.md5 result, are candidates. A file is kept while any saved
                            // path equals its absolute path or a running download writes it.
                            if (file.isFile() && file.getName().length() == 32 && !paths.values().contains(file.getAbsolutePath())
                                    && !running.contains(file.getName())) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception ignored) {

                }

                IoUtils.closeQuietly(cursor);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Observable notifies only after setChanged. Observers receive the same
                        // map instance that getSavedPaths returns.
                        setChanged();
                        notifyObservers(savedPaths);
                    }
                }, 0);
            }
        });
    }

    public HashMap<String, String> getSavedPaths() {
        return this.savedPaths;
    }

    /**
     * Only the context passed on the first call is kept; later contexts are ignored.
     */
    public static DownloadManager2 getInstance(Context context) {
        synchronized (DownloadManager2.class) {
            if (instance == null) {
                instance = new DownloadManager2(context);
            }
        }
        return instance;
    }
}
