package com.elrotro.media.ui;

import static com.elrotro.media.MediaTests.await;
import static com.elrotro.media.MediaTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.R;
import com.elrotro.media.adapter.EpisodePagerAdapter;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.download.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryActivityTest {

    Application app;
    StandInServer server;
    PlaybackServiceClient client;
    StoryActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTests.reset(app);
        server = StandInServer.start(0);
        MediaTests.bindPlayback(app);
        client = PlaybackServiceClient.getInstance(app);
        // every story's audio, as a device would know its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MediaTests.DURATION_MS, 0));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Starts the story screen as a caller would, and waits for the first season's stories. */
    void open(String uid, String token) throws Exception {
        Intent intent = new Intent(app, StoryActivity.class)
                .putExtra("uid", uid)
                .putExtra("token", token)
                .putExtra("host", server.baseUrl())
                .putExtra("channel", "elrotro")
                .putExtra("versionCode", 1);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The first page's fragment holds the season list; its view appears asynchronously, hence
        // the await.
        StoryListFragment2 page = (StoryListFragment2) ((EpisodePagerAdapter) pager.getAdapter()).getItem(0);
        await(() -> page.getView() != null);
        list = page.getView().findViewById(R.id.RecyclerView);
    }

    View row(int position) {
        // Fails if the row has no view holder yet, so callers first await it being laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheSeasonAndPlaysATappedStory() throws Exception {
        // signUp returns the user's id and token, in that order, as open expects them.
        String[] user = MediaTests.signUp(server, "13800000001");
        open(user[0], user[1]);
        // Waits for three items and for row 2 to be laid out before any click.
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("晚安故事 第1期", ((TextView) row(0).findViewById(R.id.title)).getText().toString());

        row(0).performClick();
        idle(100);
        assertEquals("701", client.getCurrentMedia().getId());
        assertTrue(client.isPlaying());

        // Row 2 is refused with a toast, and the current lesson stays 701.
        row(2).performClick();
        idle(100);
        assertEquals("未购买", ShadowToast.getTextOfLatestToast());
        assertEquals("701", client.getCurrentMedia().getId());

        // Tapping the story that is playing pauses it.
        row(0).performClick();
        idle(100);
        assertFalse(client.isPlaying());
    }

    @Test
    public void downloadedStoryShowsItsBadgeAndCanBeDeleted() throws Exception {
        String[] user = MediaTests.signUp(server, "13800000002");
        open(user[0], user[1]);
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        Lesson story = new Lesson();
        story.setId("702");
        story.setClass_id("702");
        story.setUrl(server.baseUrl() + "media/tone_b.wav");
        // Enqueued without a listener; the test waits only on row 1's badge.
        CourseDownloadTask task = new CourseDownloadTask();
        task.setCourse(story);
        task.setUrl(story.getUrl());
        task.setTag(story.getClass_id());
        DownloadManager2.getInstance(app).enqueue(task);
        await(() -> row(1).findViewById(R.id.alreadyDownload).getVisibility() == View.VISIBLE);
        // The download rewrites the story's URL to a file URI, so removing the scheme gives the
        // saved file's path.
        File file = new File(story.getUrl().substring("file://".length()));
        assertTrue(file.exists());

        row(1).performLongClick();
        // Confirming the delete dialog must show a toast, remove the file and hide the badge.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        await(() -> row(1).findViewById(R.id.alreadyDownload).getVisibility() == View.GONE);
    }

    @Test
    public void refusedTokenEndsTheStoryScreen() throws Exception {
        // The server refuses this token, so the activity must finish and show a toast.
        open("10001", "not-a-token");
        await(() -> activity.isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
