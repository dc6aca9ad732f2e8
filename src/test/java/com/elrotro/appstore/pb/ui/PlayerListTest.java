/*
 * One test of the play-list screen with a lesson playing. A picture book in the server's reading
 * history and a lesson played from audio details set up the two tabs. The test checks the player
 * page's name, cover, blurred background, lyric and time, then like, download, seek, next and
 * previous, the queue and share dialogs, and the left-edge swipe. The player page blocks the
 * swipe, while the history page lets it close the screen. Native graphics, with
 * PlayerNativeShadows for bitmaps and blur, give real pixels for the colour checks borrowed from
 * PlayerMusicTest.
 */
package com.elrotro.appstore.pb.ui;

import static com.elrotro.appstore.pb.ui.PlayerMusicTest.centre;
import static com.elrotro.appstore.pb.ui.PlayerMusicTest.purple;
import static com.elrotro.appstore.pb.ui.PlayerMusicTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.view.PlayListDialog;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode renders real pixels, so purple(centre(view)) can read an image's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayerNativeShadows.Bitmaps.class, PlayerNativeShadows.Blur.class})
public class PlayerListTest {

    @Test
    public void playListScreenHasTheHistoryAndTheStoryPlayer() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900030001");
        // Written to the server before the screen opens, so the history tab can list this book.
        ApiClient.apiService.addReadHistory("1", "101").execute(); // a picture book read earlier
        // A lesson must be playing before the screen opens, so that the player's tab is present.
        steps.playFromAudioDetails("晚安故事 第1期");
        PlaybackServiceClient client = PlaybackServiceClient.getInstance(steps.driver.app);
        PlayListActivity screen = (PlayListActivity) steps.driver.start(new Intent(steps.driver.app, PlayListActivity.class));
        steps.driver.run(500);

        // two tabs, and the player's while a lesson plays
        assertEquals(2, screen.tabLayout.getTabCount());
        assertEquals("绘本故事", screen.tabLayout.getTabAt(0).getText().toString());
        assertEquals("悄悄话/晚安故事", screen.tabLayout.getTabAt(1).getText().toString());
        // The screen opens on the second tab, the player's.
        assertEquals(1, screen.viewPager.getCurrentItem());
        StoryPlayFragment story = fragment(screen, StoryPlayFragment.class);

        // the player in the page: name, cover, blurred background, lyric, time
        assertEquals("晚安故事 第1期", story.nameText.getText().toString());
        // The background's tag holds the cover URL that was loaded, here the server's audio cover.
        steps.driver.await(() -> (steps.base + "media/cover_audio.png").equals(story.background.getTag()));
        steps.driver.await(() -> purple(centre(story.coverImage)));
        Fresco.getImagePipeline().clearMemoryCaches(); // as a full memory cache lets an image go
        // The background must still be purple after the memory caches are cleared, so it does not
        // rest on a cached bitmap.
        assertTrue(purple(centre(story.background)));
        steps.driver.await(() -> lyricLines(story) == 2);
        steps.driver.run(1000);
        // The total shown is 01:00, so a seek to the middle lands at 00:30.
        assertTrue(story.timeText.getText().toString().endsWith(" / 01:00"));

        // pause holds the time; like and download meanwhile
        story.controlButton.performClick();
        steps.driver.run(500);
        assertFalse(client.isPlaying());
        String paused = story.timeText.getText().toString();
        TextView stars = story.starLayout.findViewById(R.id.starText);
        int likes = Integer.parseInt(stars.getText().toString());
        story.starLayout.performClick();
        assertEquals(String.valueOf(likes + 1), stars.getText().toString());
        // After one like, the listener is removed, so a second tap cannot like again.
        assertFalse(story.starLayout.hasOnClickListeners());
        steps.driver.await(() -> PlayerSteps.likedOnServer("701"));
        story.downloadView.performClick();
        // The download is recorded under the lesson id 701 in the cache package's
        // DownloadManager2.
        steps.driver.await(() -> DownloadManager2.getInstance(steps.driver.app).getSavedPaths().containsKey("701"));
        steps.driver.await(() -> shadowOf(story.downloadView.getDrawable()).getCreatedFromResId() == R.drawable.ic_downloaded);
        // The time is unchanged while paused, although the like and the download happened
        // meanwhile.
        assertEquals(paused, story.timeText.getText().toString());

        // play, and seek to the middle
        story.controlButton.performClick();
        steps.driver.await(client::isPlaying);
        // Touching the bar at half its width seeks to the middle: half of 01:00 is 00:30, hence
        // the "00:3" prefix.
        touch(story.progressBar, 0.5f);
        steps.driver.await(() -> client.isPlaying() && story.timeText.getText().toString().startsWith("00:3"));

        // next: the like and download views show the new lesson, whose state changes are sent as LessonTask
        story.playControlLayout.findViewById(R.id.nextButton).performClick();
        steps.driver.await(() -> "晚安故事 第2期".equals(story.nameText.getText().toString()));
        // On the new lesson, the count is the current media's pointPraise, the listener is back,
        // and the download icon is reset.
        assertEquals(String.valueOf(client.getCurrentMedia().getPointPraise()), stars.getText().toString());
        assertTrue(story.starLayout.hasOnClickListeners());
        assertEquals(R.drawable.ic_download, shadowOf(story.downloadView.getDrawable()).getCreatedFromResId());
        steps.driver.await(() -> PlayerSteps.likedOnServer("702"));
        story.playControlLayout.findViewById(R.id.previousButton).performClick();
        steps.driver.await(() -> "晚安故事 第1期".equals(story.nameText.getText().toString()));
        story.downloadView.performClick(); // back on the saved lesson a tap downloads nothing
        // This is the download package's DownloadManager2, a different class from the one checked
        // above; lesson 702 must not be queued.
        assertFalse(com.elrotro.media.download.DownloadManager2.getInstance(steps.driver.app).contains("702"));

        // the queue dialog from the page
        story.rootView.findViewById(R.id.playModeButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayListDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // share menu
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Runs the toolbar's share item as a menu tap does.
        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // on the player's page an edge swipe doesn't close the screen; on the history page it does
        swipeFromLeftEdge(screen.getWindow().getDecorView());
        steps.driver.run(500);
        assertFalse(screen.isFinishing());
        // Selecting tab 0 shows the history page, a PlayListFragment.
        screen.tabLayout.getTabAt(0).select();
        View history = fragment(screen, PlayListFragment.class).getView();
        steps.driver.await(() -> PlayerSteps.find(history, "生活成长 第1期") != null);
        swipeFromLeftEdge(screen.getWindow().getDecorView());
        steps.driver.run(500);
        assertTrue(screen.isFinishing());
    }

    // Returns the first attached fragment of the type, and fails if there is none.
    static <T extends Fragment> T fragment(PlayListActivity screen, Class<T> type) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static int lyricLines(StoryPlayFragment story) throws Exception {
        // Reads lrcView's private "lines" field by reflection to count the lyric lines it parsed.
        Field lines = story.lrcView.getClass().getDeclaredField("lines");
        lines.setAccessible(true);
        return ((List<?>) lines.get(story.lrcView)).size();
    }

    // Touches down 2 pixels from the left at mid-height, then makes 10 moves 16 ms apart. With a
    // width of 320 the fifth move is at 2 + 340 × 5 / 10 = 172, and the last move is 22 pixels
    // past the right edge, where the touch lifts at 200 ms.
    static void swipeFromLeftEdge(View root) {
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 2 + (root.getWidth() + 20) * i / 10f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, root.getWidth() + 22, y, 0));
    }
}
