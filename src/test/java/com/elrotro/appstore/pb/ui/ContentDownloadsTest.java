/*
 * Seeds the track provider with three saved lessons, then drives the downloads screen from the me
 * tab. It covers two tabs split by album, playback of a saved lesson, a recreation, and deletion
 * in manage mode. saved() writes both the file and the provider row the screen reads, and rows()
 * counts provider rows per class_id. Each deletion is therefore checked both on disk and in the
 * provider. Tab lists are reached through MainPagerAdapter's fragments, so after recreation they
 * are looked up again from the new activity.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.adapter.MainPagerAdapter;
import com.elrotro.media.MediaTests;
import com.elrotro.media.player.PlaybackServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Downloads: me → downloads, its two tabs from the track provider, playing and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContentDownloadsTest {

    @Test
    public void tabsByAlbumPlayAndDeleteFileAndRow() throws Exception {
        ContentSteps s = new ContentSteps("13900000601");
        // three lessons saved earlier, as a finished download records them
        Map<String, File> files = new HashMap<>();
        // By first digit, 801 belongs to the whispers album and 702 and 703 to the story album,
        // which the tabs split on.
        for (String id : new String[]{"801", "702", "703"}) files.put(id, saved(s, id));
        MainActivity main = s.main();
        s.tap(main.findViewById(R.id.BottomNavigationView), "我的");
        s.driver.run(300);
        s.tap(main.findViewById(R.id.downLayout));
        s.driver.run(300);
        Activity downloads = s.awaitText("我的下载");
        assertTrue(downloads instanceof DownloadActivity);
        RecyclerView whispers = tab(downloads, 0), stories = tab(downloads, 1);
        // Each adapter counts an extra end row: two lessons give 3 in stories, and one lesson
        // gives 2 in whispers.
        s.driver.await(() -> stories.getAdapter().getItemCount() == 3); // two and the list's end row
        assertEquals(2, whispers.getAdapter().getItemCount());
        assertTrue(ContentSteps.find(whispers, "父母悄悄话 第1期") != null);
        assertTrue(ContentSteps.find(stories, "晚安故事 第3期") != null);
        // A whispers lesson never appears in the stories tab.
        assertTrue(ContentSteps.find(stories, "父母悄悄话") == null);

        // a tap plays, a locked lesson too: it was saved
        ((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(1);
        s.driver.run(300);
        s.tap(stories, "晚安故事 第3期");
        PlaybackServiceClient player = PlaybackServiceClient.getInstance(s.driver.app);
        s.driver.await(player::isPlaying);
        // The saved locked lesson 703 is the one now playing.
        assertEquals("703", player.getCurrentMedia().getClass_id());

        // the screen recreated (a rotation): managing reaches the pages the system restored
        Activity shown = s.driver.stack.get(s.driver.stack.size() - 1).recreate().get();
        s.driver.run(300);
        // The old lists belong to the destroyed activity, so both tabs are looked up again in the
        // restored one.
        RecyclerView restoredWhispers = tab(shown, 0), restored = tab(shown, 1);
        s.driver.await(() -> restored.getAdapter().getItemCount() == 3);

        // manage: the picked lesson's row and file go
        s.tap(shown, "管理");
        // In manage mode a tap picks the row instead of playing it.
        s.tap(restored, "晚安故事 第2期");
        s.tap(shown, "删除");
        // Deletion completes asynchronously; this waits until the 702 file is gone.
        s.driver.await(() -> !files.get("702").exists());
        // One lesson and the end row remain, so the count is 2.
        assertEquals(2, restored.getAdapter().getItemCount());
        assertEquals(0, rows(s, "702"));
        // The other story's file is untouched.
        assertTrue(files.get("703").exists());

        // manage: all, in both tabs, and the empty notices show
        s.tap(shown, "全选");
        s.tap(shown, "删除");
        s.driver.await(() -> !files.get("801").exists() && !files.get("703").exists());
        // Select-all covered both tabs, so no provider rows remain for 801 or 703.
        assertEquals(0, rows(s, "801") + rows(s, "703"));
        for (RecyclerView list : new RecyclerView[]{restoredWhispers, restored}) {
            // Each list sits two levels below its page, which holds the empty layout.
            assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.emptyLayout).getVisibility());
        }
        assertFalse(ContentSteps.has(shown, "晚安故事 第3期"));
    }

    static RecyclerView tab(Activity downloads, int position) {
        ViewPager pager = downloads.findViewById(R.id.viewPager);
        // Gets the fragment at this position from MainPagerAdapter and its swipe_target list; the
        // fragment's view must already exist.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.swipe_target);
    }

    static Uri tracks(ContentSteps s) {
        return Uri.parse("content://" + s.driver.app.getPackageName() + ".story.provider/track");
    }

    /** A lesson of the catalog saved to the download folder and recorded in the track provider. */
    static File saved(ContentSteps s, String id) throws Exception {
        // The file name is the id zero-padded to 32 digits; for example, 702 becomes 29 zeros
        // followed by 702.
        File file = new File(s.driver.app.getExternalFilesDir("storyDownload"), String.format("%032d", Long.parseLong(id)));
        // Copies a tone file from the stub server's media folder; Files.copy throws if the target
        // already exists.
        Files.copy(new File("stubs/standin/server/media/tone_a.wav").toPath(), file.toPath());
        String url = TestMBKApplication.server.baseUrl() + "media/tone_a.wav";
        // Both the server URL and the local path are registered with MediaTests.
        MediaTests.knowMedia(url);
        MediaTests.knowMedia(file.getAbsolutePath());
        // A first digit of 7 gives the story title and any other digit the whispers title, with
        // the third digit as the issue; 703 gives 晚安故事 第3期.
        String title = (id.startsWith("7") ? "晚安故事 第" : "父母悄悄话 第") + id.charAt(2) + "期";
        ContentValues v = new ContentValues();
        v.put("class_id", id);
        v.put("save_path", file.getAbsolutePath());
        v.put("url", url);
        v.put("class_name", title);
        v.put("title", title);
        v.put("class_cover", TestMBKApplication.server.baseUrl() + "media/cover_audio.png");
        // banner_type is the id's first digit, 7 or 8 here.
        v.put("banner_type", Integer.parseInt(id.substring(0, 1)));
        // number is the third digit as an int; 703 gives 3.
        v.put("number", id.charAt(2) - '0');
        v.put("count", 4);
        v.put("length_time", 2);
        // Ties the row to this test's user.
        v.put("user_id", s.uid);
        s.driver.app.getContentResolver().insert(tracks(s), v);
        return file;
    }

    static int rows(ContentSteps s, String id) {
        try (android.database.Cursor c = s.driver.app.getContentResolver().query(tracks(s), null, "class_id=?", new String[]{id}, null)) {
            // Counts rows with this class_id; a deleted lesson gives 0.
            return c.getCount();
        }
    }
}
