/*
 * Robolectric tests that drive the music player screen the way a user reaches it: PlayerSteps
 * signs a user in, opens the audio details list and taps a lesson, which returns the
 * MusicPlayActivity already playing. The tests then check what the player shows (title, round and
 * blurred covers, lyric line, times) and what its controls do to PlaybackServiceClient and to the
 * server. Native graphics mode and the PlayerNativeShadows shadows let Fresco decode and blur the
 * cover on the JVM, so real pixel colours can be sampled. Time moves only through steps.driver.run
 * and await, and each test signs in its own number, so the likes and history it checks belong to
 * that user alone.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.elrotro.appstore.pb.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.elrotro.appstore.pb.util.LyricLoader;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.cache.Md5Util;
import com.elrotro.media.player.PlaybackServiceClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayerNativeShadows.Bitmaps.class, PlayerNativeShadows.Blur.class})
public class PlayerMusicTest {

    @Test
    public void playerShowsTheTappedLessonAndDrivesPlayback() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900010001");
        MusicPlayActivity player = steps.playFromAudioDetails("晚安故事 第1期");
        PlaybackServiceClient client = PlaybackServiceClient.getInstance(player);

        // name, round cover and the blurred cover behind
        assertEquals("晚安故事 第1期", player.nameText.getText().toString());
        // Waiting first for the background's tag to equal the cover URL, then for the round
        // cover's centre to turn purple, means both images have been requested and decoded before
        // any pixel is compared.
        steps.driver.await(() -> (steps.base + "media/cover_audio.png").equals(player.background.getTag()));
        steps.driver.await(() -> purple(centre(player.coverImage)));
        Fresco.getImagePipeline().clearMemoryCaches(); // as a full memory cache lets an image go
        // The blurred background must still draw purple after the memory caches are dropped, so
        // its drawable may not depend on a cached bitmap staying alive.
        assertTrue(purple(centre(player.background)));

        // the lyric comes from the lesson's lyric URL and follows the position
        steps.driver.await(() -> player.lrcView.getTag() != null);
        // The loader stores each lyric under the external "Lyric" folder, named by the MD5 of its
        // URL, so the path can be rebuilt here without asking the loader.
        File lyric = new File(player.getExternalFilesDir("Lyric"), Md5Util.md5(steps.base + "media/lyric.lrc"));
        assertTrue(new String(Files.readAllBytes(lyric.toPath()), StandardCharsets.UTF_8).contains("[00:01.00]占位歌词 第二行"));
        // After 2 s of playback the position is past 00:01.00, the timestamp of the lyric's second
        // line, so the zero-based current line is 1.
        steps.driver.run(2000);
        assertEquals(1, currentLine(player));
        assertEquals("01:00", player.durationText.getText().toString());
        // Times are shown as mm:ss, so string order matches time order while minutes stay two
        // digits: "00:02" <= "00:03".
        assertTrue(player.progressText.getText().toString().compareTo("00:02") >= 0);

        // pause holds the time, play goes on
        player.controlButton.performClick();
        // Half a second lets the pause reach the playback client before isPlaying is read.
        steps.driver.run(500);
        assertFalse(client.isPlaying());
        String paused = player.progressText.getText().toString();
        // While paused, 2 s more must leave the progress text as it was; after the second click, 1
        // s must move it past that value.
        steps.driver.run(2000);
        assertEquals(paused, player.progressText.getText().toString());
        player.controlButton.performClick();
        steps.driver.run(1000);
        assertTrue(client.isPlaying());
        assertTrue(player.progressText.getText().toString().compareTo(paused) > 0);

        // a tap in the middle of the seek bar seeks there
        touch(player.seekBar, 0.5f);
        // Half way along a 60 s duration is about 00:30; one second later the text must begin
        // "00:3", that is 30 to 39 s.
        steps.driver.run(1000);
        assertTrue(player.progressText.getText().toString().startsWith("00:3"));

        // next and previous change the lesson; the lesson the player moved to is read history
        player.nextButton.performClick();
        steps.driver.await(() -> "晚安故事 第2期".equals(player.nameText.getText().toString()));
        steps.driver.await(() -> PlayerSteps.audioHistory().contains("702"));
        player.previousButton.performClick();
        steps.driver.await(() -> "晚安故事 第1期".equals(player.nameText.getText().toString()));
    }

    @Test
    public void likeDownloadAndShareFromThePlayer() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900010002");
        MusicPlayActivity player = steps.playFromAudioDetails("晚安故事 第1期");
        player.controlButton.performClick(); // paused, the lesson stays while the server answers

        // like: one more at once, counted on the server, and no second like
        int likes = Integer.parseInt(player.likeText.getText().toString());
        // The count rises at once on the screen, and the listener is removed so a second tap can
        // do nothing; the server side is checked afterwards by polling.
        player.likeText.performClick();
        assertEquals(String.valueOf(likes + 1), player.likeText.getText().toString());
        assertFalse(player.likeText.hasOnClickListeners());
        steps.driver.await(() -> PlayerSteps.likedOnServer("701"));

        // download: the lesson is saved and the button shows it
        player.downloadView.performClick();
        // The download counts as done once DownloadManager2 holds a saved path under the lesson
        // id; the icon then switches to ic_downloaded, and the saved file must not be empty.
        steps.driver.await(() -> DownloadManager2.getInstance(player).getSavedPaths().containsKey("701"));
        steps.driver.await(() -> shadowOf(player.downloadView.getDrawable()).getCreatedFromResId() == R.drawable.ic_downloaded);
        assertTrue(new File(DownloadManager2.getInstance(player).getSavedPaths().get("701")).length() > 0);

        // share: a share code from the server, then the share sheet; a completed share is told
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        // The share item runs through the toolbar menu as a tap would; the dialog opens only after
        // the share code request answers, hence the await.
        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        steps.driver.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // This is called before the WeChat tap so the share that tap starts completes; the toast
        // uses a custom view, so its text is read from R.id.content.
        ShareSDK.completeNextShareForTest();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        steps.driver.run(500);
        assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aLyricTheServerLacksIsReportedMissing() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900010003");
        // A one-element array lets the anonymous callback store the error that the await lambda
        // reads, since captured locals must be effectively final.
        Exception[] error = new Exception[1];
        LyricLoader.getInstance(steps.driver.app).loadLyric(steps.base + "media/no_such.lrc", new LyricLoader.LyricCallback() {
            @Override
            public void onSuccess(File file) {
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        });
        steps.driver.await(() -> error[0] != null);
    }

    // Draws the view into a bitmap of its own size and returns the ARGB pixel at its middle; a
    // 200×100 view is sampled at (100, 50). The view must be laid out, since createBitmap rejects
    // a width or height of 0.
    static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The placeholder cover is purple: blue and red well above green. */
    static boolean purple(int color) {
        // For 0xFF8040C0, red 128, green 64, blue 192: 192 > 84 and 128 > 74, so it counts as
        // purple.
        return Color.blue(color) > Color.green(color) + 20 && Color.red(color) > Color.green(color) + 10;
    }

    // getDeclaredField on the runtime class finds only fields declared there, not inherited ones;
    // renaming the field makes this throw NoSuchFieldException.
    static int currentLine(MusicPlayActivity player) throws Exception {
        Field field = player.lrcView.getClass().getDeclaredField("currentLine");
        field.setAccessible(true);
        return field.getInt(player.lrcView);
    }

    // Sends a down and an up 50 ms apart at the same point, at the given fraction of the width and
    // half the height; 0.5 on a 400 px seek bar taps x = 200.
    static void touch(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
