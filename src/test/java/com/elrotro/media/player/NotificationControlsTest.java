package com.elrotro.media.player;

import static com.elrotro.media.MediaTests.idle;
import static com.elrotro.media.MediaTests.lesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationControlsTest {

    Application app;
    StandInServer server;
    RemotePlaybackService service;
    PlaybackServiceClient client;
    List<Lesson> queue;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTests.reset(app);
        server = StandInServer.start(0);
        service = MediaTests.bindPlayback(app);
        client = PlaybackServiceClient.getInstance(app);
        queue = new ArrayList<>(Arrays.asList(
                lesson("101", server.baseUrl() + "media/tone_a.wav"),
                lesson("102", server.baseUrl() + "media/tone_b.wav")));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 6537 from the shadow manager; this is null once
        // the notification is cancelled.
        return shadowOf(manager).getNotification(6537);
    }

    View shown() {
        // Inflates the content RemoteViews into a fresh parent so its views can be found and
        // clicked; each call builds new views from the current notification.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the notification; Android would deliver its command to the service. */
    void tap(int id) {
        // Cleared first, so the next started service can only be the one this click sends.
        shadowOf(app).clearStartedServices();
        shown().findViewById(id).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        // Robolectric records a started service without running it, so the command is passed to
        // onStartCommand directly.
        service.onStartCommand(command, 0, 1);
        idle(100);
    }

    @Test
    public void buttonsPauseResumeAndSkip() {
        client.setQueue(queue, 0);
        idle(100);
        assertEquals("Lesson 101", ((TextView) shown().findViewById(R.id.titleTextView)).getText().toString());

        // The control button toggles: the first tap pauses and the second resumes the same lesson.
        tap(R.id.controlButton);
        assertFalse(client.isPlaying());
        tap(R.id.controlButton);
        assertTrue("resumes the same lesson", client.isPlaying());
        assertEquals("101", client.getCurrentMedia().getId());

        // Next shows lesson 102's title, and previous returns to 101 while still playing.
        tap(R.id.nextButton);
        assertEquals("Lesson 102", ((TextView) shown().findViewById(R.id.titleTextView)).getText().toString());
        tap(R.id.previousButton);
        assertEquals("101", client.getCurrentMedia().getId());
        assertTrue(client.isPlaying());
    }

    @Test
    public void dismissingPauses() {
        client.setQueue(queue, 0);
        idle(100);
        // The delete intent's saved Intent is what dismissing the notification would send; it goes
        // to the service the same way a tap's command does.
        service.onStartCommand(shadowOf(notification().deleteIntent).getSavedIntent(), 0, 1);
        idle(100);
        assertFalse(client.isPlaying());
        // The client must report state 2 after the dismissal.
        assertEquals(2, client.getState());
    }

    @Test
    public void notificationGoesWhenTheQueueEmpties() {
        client.setQueue(new ArrayList<>(queue.subList(0, 1)), 0);
        idle(100);
        // Removing the only lesson and then stopping must cancel the notification.
        client.removeItem(queue.get(0));
        client.stop();
        idle(100);
        assertNull(notification());
    }
}
