package com.elrotro.media.ui;

import static com.elrotro.media.MediaTests.idle;
import static com.elrotro.media.MediaTests.lesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elrotro.media.MediaTests;
import com.elrotro.media.player.PlaybackServiceClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenTest {

    Application app;
    StandInServer server;
    PlaybackServiceClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTests.reset(app);
        server = StandInServer.start(0);
        MediaTests.bindPlayback(app);
        client = PlaybackServiceClient.getInstance(app);
        client.setQueue(new ArrayList<>(Arrays.asList(lesson("101", server.baseUrl() + "media/tone_a.wav"))), 0);
        idle(100);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockScreen() {
        // Turning the screen off during playback must start the lock screen activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric records the started activity without launching it, so the activity is built
        // from the recorded intent.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertEquals("Lesson 101", lock.titleView.getText().toString());
        lock.controlButton.performClick();
        idle(100);
        assertFalse(client.isPlaying());
        // Once playback is paused, the button shows a different label.
        assertEquals("播放", lock.controlButton.getText().toString());
    }

    @Test
    public void screenOffWhilePausedShowsNothing() {
        // Pausing first means the same broadcast must start no activity.
        client.stop();
        idle(100);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
