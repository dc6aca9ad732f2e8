package com.elrotro.media.player;

import static com.elrotro.media.MediaTests.idle;
import static com.elrotro.media.MediaTests.lesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elrotro.media.IPlaybackService;
import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.cache.DownloadManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackTest {

    /**
     * Records callbacks in arrival order; position and duration start at -1, so a test can tell
     * whether any progress has arrived.
     */
    static class Listener implements Playback.Callback {
        final List<Integer> states = new ArrayList<>();
        final List<Integer> modes = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int position = -1, duration = -1, completions;

        @Override public void setCurrentMediaId(String mediaId) { }
        @Override public void onProgress(int position, int duration) { this.position = position; this.duration = duration; }
        @Override public void onStateChanged(String mediaId, int state) { states.add(state); }
        @Override public void onPlayModeChanged(int mode) { modes.add(mode); }
        @Override public void onError(String error) { errors.add(error); }
        /**
         * Counted rather than recorded, so a test can require exactly one completion.
         */
        @Override public void onCompletion() { completions++; }
    }

    Application app;
    StandInServer server;
    RemotePlaybackService service;
    PlaybackServiceClient client;
    Listener listener = new Listener();
    List<Lesson> queue;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTests.reset(app);
        server = StandInServer.start(0);
        service = MediaTests.bindPlayback(app);
        client = PlaybackServiceClient.getInstance(app);
        client.addCallback(listener);
        // The third lesson reuses tone_a with a query suffix, so its URL differs from the first
        // lesson's.
        queue = new ArrayList<>(Arrays.asList(
                lesson("101", server.baseUrl() + "media/tone_a.wav"),
                lesson("102", server.baseUrl() + "media/tone_b.wav"),
                lesson("103", server.baseUrl() + "media/tone_a.wav?3")));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void playsPausesAndResumesWithProgress() {
        client.setQueue(queue, 0);
        // 2.5 s of playback lets the position pass 2000 and brings a progress report that carries
        // the full duration.
        idle(2500);
        assertTrue(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, client.getState());
        assertEquals("101", client.getCurrentMedia().getId());
        assertEquals(MediaTests.DURATION_MS, listener.duration);
        assertTrue(listener.position >= 2000);

        client.stop();
        idle(3000);
        assertFalse(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, (int) last(listener.states));
        // The position at the pause; after resuming, the position must not fall below it.
        int pausedAt = listener.position;

        client.play();
        idle(1000);
        assertTrue(client.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, (int) last(listener.states));
        assertTrue("resumes, not restarts", listener.position >= pausedAt);
    }

    @Test
    public void nextAndPreviousWrapAroundTheQueue() {
        // Starting at the last index: next wraps to the first lesson and skipPrevious wraps back
        // to the last.
        client.setQueue(queue, 2);
        idle(100);
        client.next();
        idle(100);
        assertEquals("101", client.getCurrentMedia().getId());
        client.skipPrevious();
        idle(100);
        assertEquals("103", client.getCurrentMedia().getId());
        assertTrue(client.isPlaying());
        // the queue's delete of a lesson before the current one leaves the current one current
        client.removeItem(queue.get(0));
        idle(100);
        assertEquals("103", client.getCurrentMedia().getId());
    }

    @Test
    public void seekMovesThePositionAndRepeatModeSetsTheMode() {
        client.setQueue(queue, 0);
        idle(100);
        client.seekTo(30000);
        idle(100);
        assertTrue(listener.position >= 30000);
        // The repeat mode starts at 2 here; changing it to 4 must fire exactly one mode callback
        // and leave the position and the lesson unchanged.
        assertEquals(2, client.getRepeatMode());

        client.setRepeatMode(4);
        idle(100);
        assertEquals(4, client.getRepeatMode());
        assertEquals(Arrays.asList(4), listener.modes);
        assertTrue(listener.position >= 30000);
        assertEquals("101", client.getCurrentMedia().getId());
    }

    @Test
    public void completionGoesOnToTheNextLessonInListMode() {
        client.setQueue(queue, 0);
        // One full duration plus 1 s covers the end of lesson 101.
        idle(MediaTests.DURATION_MS + 1000);
        assertEquals(1, listener.completions);
        assertEquals("102", client.getCurrentMedia().getId());
        assertTrue(client.isPlaying());
    }

    @Test
    public void downloadedLessonPlaysFromItsSavedFile() throws Exception {
        // A saved file with its own track row for class 104. The lesson's URL points at a file the
        // server lacks, so successful playback shows the saved path was used.
        File saved = new File(app.getExternalFilesDir("storyDownload"), "lesson104.wav");
        new FileOutputStream(saved).close();
        ContentValues row = new ContentValues();
        row.put("class_id", "104");
        row.put("save_path", saved.getAbsolutePath());
        app.getContentResolver().insert(Uri.parse("content://com.elrotro.appstore.pb.story.provider/track"), row);
        Lesson downloaded = new Lesson();
        downloaded.setId("104");
        downloaded.setClass_id("104");
        downloaded.setUrl(server.baseUrl() + "media/unknown.wav");
        downloaded.setClass_cover(server.baseUrl() + "media/cover_audio.png");
        MediaTests.knowMedia(saved.getAbsolutePath());
        // The cache manager learns about rows asynchronously, so the queue must not be set before
        // the map holds 104.
        MediaTests.await(() -> DownloadManager2.getInstance(app).getSavedPaths().containsKey("104"));

        client.setQueue(new ArrayList<>(Arrays.asList(downloaded)), 0);
        idle(100);
        assertEquals(saved.getAbsolutePath(), client.getCurrentMedia().getDownloadSavePath());
        assertTrue(client.isPlaying());
    }

    @Test
    public void unplayableLessonReportsAnError() {
        Lesson broken = lesson("105", server.baseUrl() + "media/broken.wav");
        // The shadow media player throws this IOException for that source, and its message must
        // reach onError unchanged.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getUrl()), new IOException("cannot open"));
        client.setQueue(new ArrayList<>(Arrays.asList(broken)), 0);
        idle(100);
        assertEquals(Arrays.asList("cannot open"), listener.errors);
        assertFalse(client.isPlaying());
    }

    @Test
    public void focusLossPausesAndItsReturnResumes() {
        client.setQueue(queue, 0);
        idle(100);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback, and the later gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(100);
        assertFalse(client.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(100);
        assertTrue(client.isPlaying());
        // a player that holds no media player yet may be asked to duck
        new LocalAudioPlayer(app).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    }

    @Test
    public void stoppedLessonPlaysAgain() throws Exception {
        client.setQueue(queue, 0);
        idle(2000);
        ((IPlaybackService) service.onBind(null)).stop();
        client.play();
        idle(1000);
        assertTrue(client.isPlaying());
        assertEquals("101", client.getCurrentMedia().getId());
        assertTrue("resumes where it stopped", listener.position >= 2000);
    }

    @Test
    public void emptyQueuesAndRandomModeOnAnEmptiedQueue() {
        // An empty list and null must both be accepted without error before a real one-lesson
        // queue is set.
        client.setQueue(new ArrayList<>(), 0);
        client.setQueue(null, 0);
        client.setQueue(new ArrayList<>(queue.subList(0, 1)), 0);
        client.setRepeatMode(4);
        idle(100);
        // Removes the only lesson while it plays in mode 4; after its length, exactly one
        // completion fires and no current media remains.
        client.removeItem(queue.get(0));
        idle(MediaTests.DURATION_MS + 1000);
        assertEquals(1, listener.completions);
        assertNull(client.getCurrentMedia());
    }

    @Test
    public void listenersChangeWhileTheServiceNotifies() throws Exception {
        CountDownLatch notifying = new CountDownLatch(1), added = new CountDownLatch(1);
        // Two listeners that block inside onCompletion until the main thread has added a third.
        for (int i = 0; i < 2; i++) client.addCallback(new Listener() {
            @Override public void onCompletion() {
                notifying.countDown();
                try { added.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            }
        });
        // the service's callback comes on a binder thread while the main thread adds a listener
        FutureTask<Void> onStart = new FutureTask<>(() -> { client.serviceCallback.onStart(); return null; });
        new Thread(onStart).start();
        // Waits until the first blocking listener has been reached.
        assertTrue(notifying.await(5, TimeUnit.SECONDS));
        client.addCallback(new Listener());
        added.countDown();
        onStart.get();
    }

    @Test
    public void broadcastsFromSeveralThreadsTakeTurns() throws Exception {
        CountDownLatch broadcasting = new CountDownLatch(1), release = new CountDownLatch(1);
        // Holds the error broadcast inside this listener until it is released.
        client.addCallback(new Listener() {
            @Override public void onError(String error) {
                broadcasting.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            }
        });
        // a player error is being broadcast while a mode change and a seek's progress come
        Thread error = new Thread(() -> service.onError("cannot open"));
        error.start();
        assertTrue(broadcasting.await(5, TimeUnit.SECONDS));
        // While the error broadcast is held, a mode change and one run of the service's
        // progressTask start on their own threads.
        FutureTask<Void> mode = new FutureTask<>(() -> client.setRepeatMode(4), null);
        FutureTask<Void> progress = new FutureTask<>(service.progressTask, null);
        new Thread(mode).start();
        new Thread(progress).start();
        // Gives both threads time to reach the broadcast before it is released.
        Thread.sleep(200);
        release.countDown();
        error.join();
        mode.get();
        progress.get();
        // Once all three threads finish, the recording listener must have seen the mode change
        // exactly once.
        assertEquals(Arrays.asList(4), listener.modes);
    }

    static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
