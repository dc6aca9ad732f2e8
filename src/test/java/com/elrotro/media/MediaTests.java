/*
 * Shared set-up for media tests, where each test gets a new Application. reset clears static
 * singletons and maps by reflection so they are rebuilt for that application. It also starts
 * Fresco and waits for DownloadManager2's first folder sweep. After that, bindPlayback hands the
 * playback client a real service binder, and lesson and knowMedia give ShadowMediaPlayer each
 * source's length. await and idle drive the main looper, and signUp and post call the server over
 * HTTP with OkHttp. reset must run before anything calls getInstance for the new application.
 */
package com.elrotro.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;
import com.elrotro.media.player.RemotePlaybackService;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * What the media tests share: the process-wide singletons made fresh for each test's application,
 * Android's part in binding RemotePlaybackService, looper time, and a user of the stand-in server.
 */
public final class MediaTests {

    /**
     * The length reported for every registered source: 60000 ms, one minute.
     */
    public static final int DURATION_MS = 60000;

    /** The media singletons keep the context of the first caller; each test has a new application. */
    public static void reset(Application app) throws Exception {
        // Fields are looked up from class name strings, so a renamed field makes reset fail with
        // an exception when it runs, not when it compiles.
        setStatic("com.elrotro.media.player.PlaybackServiceClient", "instance", null);
        setStatic("com.elrotro.media.cache.DownloadManager2", "instance", null);
        // Two classes are both named DownloadManager2, in the cache and download packages; each
        // has its static instance cleared.
        setStatic("com.elrotro.media.download.DownloadManager2", "instance", null);
        setStatic("com.elrotro.media.download.DownloadManager2", "downloadDir", null);
        setStatic("com.elrotro.media.ui.StoryListFragment2", "cacheDir", null);
        // These static maps are emptied in place rather than replaced, so every reference to them
        // sees them empty.
        for (String map : new String[]{"calls", "tasks", "callbacks"}) {
            ((Map<?, ?>) getStatic("com.elrotro.media.download.DownloadManager2", map)).clear();
        }
        // A device gives every app a native library folder; SoLoader, which Fresco starts, needs one.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getAbsolutePath();
        Fresco.initialize(app);
        // The saved-path registry's first look at the download folder sweeps files no row names
        // (a download under way too): let it end before a test downloads.
        final boolean[] swept = {false};
        // The observer marks the first notification; await runs the main looper until it arrives,
        // failing after 15 seconds.
        DownloadManager2.getInstance(app).addObserver((o, paths) -> swept[0] = true);
        await(() -> swept[0]);
    }

    /**
     * Robolectric creates no bound service: like Android, create RemotePlaybackService and hand
     * its binder to the client's bindService.
     */
    public static RemotePlaybackService bindPlayback(Application app) {
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        Intent intent = new Intent(app, RemotePlaybackService.class);
        // Robolectric hands this binder to any bindService for that component, so the client
        // connects to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemotePlaybackService.class), service.onBind(intent));
        PlaybackServiceClient.getInstance(app);
        // idle(0) runs the main-looper tasks due now, delivering the connection before the service
        // is returned.
        idle(0);
        return service;
    }

    /** A lesson as the story list gives it, its media length known to the player as on a device. */
    public static Lesson lesson(String id, String url) {
        Lesson lesson = new Lesson();
        lesson.setId(id);
        lesson.setClass_id(id);
        lesson.setName("Lesson " + id);
        lesson.setUrl(url);
        lesson.setClass_cover(url.replaceAll("[^/]*$", "cover_audio.png"));
        lesson.setIs_pay(1);
        knowMedia(url);
        return lesson;
    }

    public static void knowMedia(String source) {
        // Registers a duration of 60000 ms and a preparation delay of 0 for this source, so the
        // shadow player can prepare it and report its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
    }

    /** Runs the main looper for this much (virtual) time. */
    public static void idle(long ms) {
        // Virtual time: delayed tasks due within ms run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while OkHttp and pool threads do real work. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time because background threads take real time; each pass
        // sleeps 20 ms, then runs every main-looper task that is due.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs a new user up on the stand-in server and returns {uid, token}. */
    public static String[] signUp(StandInServer server, String phone) throws Exception {
        // The server must first issue a code for the phone; codeFor reads it back so that
        // registration can send it.
        post(server, "userAction_getVerificationCode.do", "phone", phone);
        JSONObject info = post(server, "userAction_regisetr.do", "phone", phone, "code", server.codeFor(phone))
                .getJSONObject("info");
        return new String[]{info.getString("uid"), info.getString("token")};
    }

    /** A form post (field, value, ...) to the stand-in server's myt_market/ calls, as the app makes them. */
    public static JSONObject post(StandInServer server, String call, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + "myt_market/" + call).post(form.build()).build();
        // try-with-resources closes the response; a body that is not JSON throws JSONException.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        // The null receiver means this works only on static fields.
        field(className, name).set(null, value);
    }

    private MediaTests() {
    }
}
