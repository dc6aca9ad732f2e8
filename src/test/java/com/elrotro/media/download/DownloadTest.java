package com.elrotro.media.download;

import static com.elrotro.media.MediaTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Handler;

import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.cache.Md5Util;
import com.elrotro.media.cache.TrackProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import com.sun.net.httpserver.HttpServer;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {

    /**
     * Track provider URI whose rows map a class_id to a save_path; the tests, savedPath and
     * savedRow all read or write it.
     */
    static final Uri TRACKS = Uri.parse("content://com.elrotro.appstore.pb.story.provider/track");

    /** A row's download button, as DownloadView listens: it carries the lesson's tag. */
    static class Button implements DownloadTask {
        /**
         * Statuses in arrival order. Each test runs on a fresh instance, so this starts empty and
         * a test can compare the whole sequence, such as 1, 2, 4, 8.
         */
        final List<Integer> statuses = new ArrayList<>();
        /**
         * Last progress pair reported; after a finished download, current equals the saved file's
         * byte count.
         */
        int total, current;

        /**
         * Fixed at "101", the class id that every lesson built by lesson() carries and that
         * enqueue sets as the task's tag.
         */
        @Override public Object getTag() { return "101"; }
        @Override public String getUrl() { return null; }
        @Override public void onStatus(int status) { statuses.add(status); }
        @Override public void onProgress(int total, int current) { this.total = total; this.current = current; }
        @Override public void download(Handler handler, File file) { }
        /**
         * Returns 1, which is the last status a failed download reports in
         * failedDownloadGoesBackToItsBeginStatus.
         */
        @Override public int getBeginStatus() { return 1; }
        @Override public void addListener(DownloadTask listener) { }
    }

    Application app;
    StandInServer server;
    /**
     * The cache package's manager, a different class from the same-named one enqueue uses; it
     * holds the class_id to save_path map and notifies observers.
     */
    com.elrotro.media.cache.DownloadManager2 saved;
    /**
     * Copies of each map the observer received, oldest first; copying keeps every snapshot fixed
     * even if the manager later changes its own map.
     */
    List<HashMap<?, ?>> observed = new ArrayList<>();
    Button button = new Button();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTests.reset(app);
        // Port 0 lets the server choose a free port; lesson() builds its URLs from baseUrl.
        server = StandInServer.start(0);
        saved = com.elrotro.media.cache.DownloadManager2.getInstance(app);
        // The cast assumes the observer's argument is a HashMap; last(observed) then gives the
        // newest published state.
        saved.addObserver((o, paths) -> observed.add(new HashMap<>((HashMap<?, ?>) paths)));
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before the server started.
        if (server != null) server.stop();
    }

    Lesson lesson(String path) {
        Lesson lesson = new Lesson();
        lesson.setId("101");
        lesson.setClass_id("101");
        lesson.setUrl(server.baseUrl() + path);
        return lesson;
    }

    /**
     * The tag is the class id and the Button is the listener, so this task's status and progress
     * reach the test.
     */
    CourseDownloadTask enqueue(Lesson lesson) {
        CourseDownloadTask task = new CourseDownloadTask();
        task.setCourse(lesson);
        task.setUrl(lesson.getUrl());
        task.setTag(lesson.getClass_id());
        task.addListener(button);
        DownloadManager2.getInstance(app).enqueue(task);
        return task;
    }

    String savedPath(String classId) {
        // Returns the save_path of the first matching row, or null when there is none;
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(TRACKS, new String[]{"save_path"}, "class_id=?", new String[]{classId}, null)) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    @Test
    public void downloadIsSavedRecordedAndDeleted() throws Exception {
        Lesson lesson = lesson("media/tone_a.wav");
        String url = lesson.getUrl();
        enqueue(lesson);
        await(() -> button.statuses.contains(8));
        assertEquals(Arrays.asList(1, 2, 4, 8), button.statuses);

        // The file name is the MD5 of the original URL, so url was captured before the download
        // rewrote the lesson's URL.
        File file = new File(app.getExternalFilesDir("storyDownload"), Md5Util.md5(url));
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/server/media/tone_a.wav").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(file.length(), button.current);
        assertEquals(file.getAbsolutePath(), savedPath("101"));
        // After the download, the lesson's URL points at the local file rather than the server.
        assertEquals(Uri.fromFile(file).toString(), lesson.getUrl());
        // The observer runs asynchronously, so the published map is awaited before getSavedPaths
        // is compared.
        await(() -> !observed.isEmpty() && file.getAbsolutePath().equals(last(observed).get("101")));
        assertEquals(file.getAbsolutePath(), saved.getSavedPaths().get("101"));
        assertFalse(DownloadManager2.getInstance(app).contains("101"));

        // Deleting only the row is expected to drop the map entry and remove the file; both are
        // awaited because they follow the provider change.
        app.getContentResolver().delete(TRACKS, "class_id=?", new String[]{"101"});
        await(() -> !last(observed).containsKey("101"));
        assertFalse(saved.getSavedPaths().containsKey("101"));
        await(() -> !file.exists());
    }

    static <T> T last(List<T> list) {
        // Throws on an empty list, so callers check !observed.isEmpty() where the observer may not
        // have run yet.
        return list.get(list.size() - 1);
    }

    @Test
    public void failedDownloadGoesBackToItsBeginStatus() throws Exception {
        // The server has no such file, so the download fails: the statuses end at 1, the Button's
        // begin status, and no row is written.
        enqueue(lesson("media/missing.wav"));
        await(() -> button.statuses.size() == 4);
        assertEquals(Arrays.asList(1, 2, 4, 1), button.statuses);
        assertNull(savedPath("101"));
    }

    @Test
    public void downloadAgainReplacesTheOldSavedFile() throws Exception {
        // A row and an empty file for class 101 that already exist, which the new download must
        // replace.
        File old = savedRow("101", "old-101.wav");

        enqueue(lesson("media/tone_b.wav"));
        await(() -> button.statuses.contains(8));
        File file = new File(savedPath("101"));
        assertFalse(old.exists());
        assertTrue(file.exists());

        enqueue(lesson("media/tone_b.wav"));
        // A second 8 after the first means the repeated download of the same URL finished; it must
        // keep the same path and file.
        await(() -> button.statuses.lastIndexOf(8) > button.statuses.indexOf(8));
        assertEquals(file.getAbsolutePath(), savedPath("101"));
        assertTrue("the same file is kept", file.exists());
    }

    @Test
    public void savedPathsStayWholeWhileARefreshReadsTheRows() throws Exception {
        for (String id : new String[]{"101", "102"}) savedRow(id, "lesson" + id + ".wav");
        // Rows reach the map asynchronously, so the test waits for both entries.
        await(() -> saved.getSavedPaths().size() == 2);

        // the next refresh stops after its first row until released, while the main thread reads
        CountDownLatch reading = new CountDownLatch(1), release = new CountDownLatch(1);
        // The original provider is kept so the wrapper can delegate the real queries to it.
        ContentProvider tracks = ShadowContentResolver.getProvider(TRACKS);
        // For the rest of this test, TRACKS resolves to a provider whose cursors pause during
        // iteration.
        ShadowContentResolver.registerProviderInternal(TRACKS.getAuthority(), new TrackProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new CursorWrapper(tracks.query(uri, projection, selection, args, order)) {
                    @Override
                    public boolean moveToNext() {
                        // Position 0 means the first row has been read and the cursor is about to
                        // move to the second, which catches the refresh half way.
                        if (getPosition() == 0) {
                            reading.countDown();
                            // The 5 s bound keeps a refresh that is never released from blocking
                            // its thread for good.
                            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                        }
                        return super.moveToNext();
                    }
                };
            }
        });
        try {
            app.getContentResolver().notifyChange(TRACKS, null);
            await(() -> reading.getCount() == 0);
            // While the refresh is paused, the map must still hold both entries, not a partly
            // rebuilt one.
            assertEquals(2, saved.getSavedPaths().size());
        } finally {
            // Always released, so the blocked thread finishes even when the assertion fails.
            release.countDown();
        }
    }

    @Test
    public void rowChangingWhileADownloadRunsKeepsItsFile() throws Exception {
        // a download that stops half way until released, so another row changes while it runs
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // Declares 4 bytes but sends only 2 and flushes them, so the client sees a partial
            // body while the connection stays open.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write(new byte[]{1, 2});
            ex.getResponseBody().flush();
            try {
                release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            ex.getResponseBody().write(new byte[]{3, 4});
            ex.close();
        });
        slow.start();
        try {
            Lesson lesson = lesson("media/tone_a.wav");
            lesson.setUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.wav");
            // The MD5 of the slow URL, computed before enqueue rewrites it, names the file being
            // written.
            File file = new File(app.getExternalFilesDir("storyDownload"), Md5Util.md5(lesson.getUrl()));
            enqueue(lesson);
            // Two bytes on disk mean the download has started but has not finished.
            await(() -> file.length() == 2);

            // Inserting another row triggers a saved-path refresh while class 101 still has no
            // row.
            savedRow("102", "other-102.wav");
            await(() -> !observed.isEmpty() && last(observed).containsKey("102"));
            assertTrue("a running download's file is kept", file.exists());

            // Releasing the handler sends the last two bytes, so the file reaches 4 bytes and row
            // 101 is written.
            release.countDown();
            await(() -> button.statuses.contains(8));
            assertEquals(4, file.length());
            assertEquals(file.getAbsolutePath(), savedPath("101"));
        } finally {
            // A second countDown does no harm; it frees the handler when an assertion failed
            // before the first one.
            release.countDown();
            slow.stop(0);
        }
    }

    /** A saved lesson: its row in the track provider and its (empty) file in the download folder. */
    File savedRow(String id, String name) throws Exception {
        File file = new File(app.getExternalFilesDir("storyDownload"), name);
        // Opening and closing the stream creates the file, or truncates it to zero bytes.
        new FileOutputStream(file).close();
        ContentValues row = new ContentValues();
        row.put("class_id", id);
        row.put("save_path", file.getAbsolutePath());
        // The insert reaches the cache manager's map asynchronously, so callers await the map when
        // they depend on it.
        app.getContentResolver().insert(TRACKS, row);
        return file;
    }
}
