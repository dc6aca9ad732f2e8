/*
 * Exercises the audio album screen end to end with ContentSteps against the test server. It covers
 * opening from the home tab, locked versus free lessons, playback through PlaybackServiceClient,
 * downloads recorded in the track provider, likes, and a reload on the payment broadcast. Media
 * URLs are registered with MediaTests before any playback. Helpers find a lesson's row only among
 * the RecyclerView's attached children, so they see only laid-out rows; the tall screen
 * configuration leaves room for all of them. A separate test draws DownloadView natively to check
 * its drawing after a size change.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.player.PlaybackServiceClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Audio details, opened from a category of the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContentAudioTest {

    @Test
    public void lessonsPlayDownloadAndLike() throws Exception {
        // A logged-in user with this phone; its uid appears in the purchase URL checked below.
        ContentSteps s = new ContentSteps("13900000401");
        MediaTests.knowMedia(TestMBKApplication.server.baseUrl() + "media/tone_a.wav");
        MediaTests.knowMedia(TestMBKApplication.server.baseUrl() + "media/tone_b.wav");
        MainActivity main = s.main();
        // Waits for the home tab content before tapping a category.
        s.awaitText("专家问答");
        s.tap(main.findViewById(R.id.RecyclerView), "晚安故事");
        Activity details = s.awaitText("晚安故事 第4期");
        assertTrue(details instanceof AudioDetailsActivity);
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        assertTrue(ContentSteps.has(details, "已更新4个晚安故事"));
        // Lesson 2 carries the free flag and lesson 3 does not, which decides the two tap paths
        // below.
        assertEquals(View.VISIBLE, lesson(list, "晚安故事 第2期").findViewById(R.id.freeFlag).getVisibility());
        assertEquals(View.GONE, lesson(list, "晚安故事 第3期").findViewById(R.id.freeFlag).getVisibility());

        // a locked lesson says so and opens its purchase page
        s.tap(lesson(list, "晚安故事 第3期"));
        // A locked lesson shows the buy-first toast instead of playing.
        assertEquals("购买后才能播放哦~", AppDriver.toast());
        // started() lists the launched intents. The first carries the purchase page URL with
        // skuConfId 7 and the user's uid.
        assertTrue(s.started().get(0).getStringExtra("url").contains("bookInfo.html?skuConfId=7&uid=" + s.uid));

        // a free lesson plays the free lessons' queue from it, opens the player, and is marked playing
        s.tap(lesson(list, "晚安故事 第2期"));
        assertEquals(MusicPlayActivity.class.getName(), s.started().get(0).getComponent().getClassName());
        PlaybackServiceClient player = PlaybackServiceClient.getInstance(s.driver.app);
        s.driver.await(player::isPlaying);
        List<String> queue = new ArrayList<>();
        for (Lesson l : player.getQueue()) queue.add(l.getClass_id());
        // The queue is exactly [701, 702], and playback starts at 702, the tapped lesson.
        assertEquals("[701, 702]", queue.toString());
        assertEquals("702", player.getCurrentMedia().getClass_id());
        // The playing row's name turns #ff7656, while other rows keep #585858.
        s.driver.await(() -> name(list, "晚安故事 第2期").getCurrentTextColor() == Color.parseColor("#ff7656"));
        assertEquals(Color.parseColor("#585858"), name(list, "晚安故事 第1期").getCurrentTextColor());
        // Playing also records one audio history entry for 702 on the server, read back through
        // history().
        s.driver.await(() -> history(s).length() == 1 && history(s).getJSONObject(0).getString("id").equals("702"));

        // the download icon saves one lesson; "download all" the rest that may be had
        s.tap(lesson(list, "晚安故事 第1期").findViewById(R.id.downloadStatus));
        // saved() counts only rows whose file exists, so this waits until the 701 file is written.
        s.driver.await(() -> saved(s).contains("701"));
        s.tap(details, "全部下载");
        s.driver.await(() -> saved(s).contains("702"));
        s.driver.run(1000);
        // After the extra time only 701 and 702 are saved, listed by class_id as the query orders
        // them.
        assertEquals("[701, 702]", saved(s).toString());

        // likes of a lesson and of the album count on the server
        s.tap(lesson(list, "晚安故事 第1期").findViewById(R.id.voiceStarText));
        TextView albumLikes = list.findViewById(R.id.praiseButton);
        int albumBefore = Integer.parseInt(albumLikes.getText().toString());
        s.tap(albumLikes);
        // The album count on screen rises at once, without waiting for the server.
        assertEquals("" + (albumBefore + 1), ((TextView) list.findViewById(R.id.praiseButton)).getText().toString());
        // Polls the category detail for sortNo 7. It waits until the first pageContent entry and
        // the album title are both marked voted and the album's pointPraise rose by exactly one.
        s.driver.await(() -> {
            JSONObject info = s.call("bannerAction_findCategoryDetail.do", "sortNo", "7").getJSONObject("info");
            return info.getJSONArray("pageContent").getJSONObject(0).getBoolean("voted")
                    && info.getJSONObject("title").getBoolean("voted") && info.getJSONObject("title").getInt("pointPraise") == albumBefore + 1;
        });

        // after a payment elsewhere the page loads again: another listener's like shows up
        int before = likes(list, "晚安故事 第4期");
        // A second user likes lesson 704 directly on the server.
        new ContentSteps("13900000402").call("voteAction_voteBannerDetail.do", "voteId", "7", "articleId", "704");
        s.driver.run(500);
        // Without a reload, the count on screen stays the same.
        assertEquals(before, likes(list, "晚安故事 第4期"));
        // The payment-success local broadcast makes the screen load again, which picks up the
        // other user's like.
        LocalBroadcastManager.getInstance(s.driver.app).sendBroadcast(new Intent("com.elrotro.payment_success"));
        s.driver.await(() -> likes(list, "晚安故事 第4期") == before + 1);
    }

    /** A row's download icon laid out at a new size (a rotation) draws its pause bars only where they now belong. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadIconRedrawnAtANewSize() {
        DownloadView icon = new DownloadView(RuntimeEnvironment.getApplication());
        icon.onStatus(2);
        // Laying out at 120 and then at 60 pixels mimics a size change; the drawing must follow
        // the latest bounds.
        icon.layout(0, 0, 120, 120);
        icon.layout(0, 0, 60, 60);
        // The bitmap matches the final 60 by 60 layout. Pixels that nothing draws on stay 0, which
        // is fully transparent.
        Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(0xFFFF7656, drawn.getPixel(24, 30)); // the left bar at 60 px
        assertEquals(0, drawn.getPixel(45, 40)); // where the left bar was at 120 px
    }

    static int likes(RecyclerView list, String name) {
        // Parses the like count shown in the lesson's star text; this throws if the text is not a
        // number.
        return Integer.parseInt(((TextView) lesson(list, name).findViewById(R.id.voiceStarText)).getText().toString());
    }

    /** The list's row of this lesson. */
    static View lesson(RecyclerView list, String name) {
        // Only attached children are scanned, so a lesson scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Requiring a download icon limits matches to lesson rows, even if another row
            // contains the same name.
            if (row.findViewById(R.id.downloadStatus) != null && ContentSteps.find(row, name) != null) return row;
        }
        throw new AssertionError("no lesson " + name);
    }

    static TextView name(RecyclerView list, String name) {
        return lesson(list, name).findViewById(R.id.nameText);
    }

    static JSONArray history(ContentSteps s) throws Exception {
        // Type 2 is audio history; this reads the first page of up to 20 entries.
        return s.call("historyAction_findCateGoryDetailLog.do", "type", "2", "page", "1", "size", "20")
                .getJSONObject("info").getJSONArray("list");
    }

    /** The lessons the track provider holds a saved file for. */
    static List<String> saved(ContentSteps s) {
        List<String> ids = new ArrayList<>();
        // Queries class_id and save_path ordered by class_id; try-with-resources closes the
        // cursor.
        try (Cursor c = s.driver.app.getContentResolver().query(Uri.parse("content://" + s.driver.app.getPackageName()
                + ".story.provider/track"), new String[]{"class_id", "save_path"}, null, null, "class_id")) {
            while (c.moveToNext()) {
                // A row whose file is not on disk is not counted, so a recorded but unwritten
                // download is left out.
                if (new File(c.getString(1)).isFile()) ids.add(c.getString(0));
            }
        }
        return ids;
    }
}
