/*
 * Seeds reading history on the test server through ContentSteps calls, then drives the history
 * screen from the me tab. It covers the picture-book and audio tabs, paging by a pull up,
 * refreshing by a pull down, and deletion in manage mode, each checked against the server. read()
 * fetches a history type's first 50 entries, so every seeded entry is visible. firstMissing()
 * walks the seeded book ids in order to find the deleted one. The second test uses a user with no
 * history and expects both tabs to show their empty notices.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.adapter.AudioListAdapter;
import com.elrotro.media.MediaTests;
import com.elrotro.media.player.PlaybackServiceClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading history: me → history, its two tabs from the server, paged, and its manage mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContentHistoryTest {

    @Test
    public void bothTabsListPageAndDeleteOnTheServer() throws Exception {
        ContentSteps s = new ContentSteps("13900000501");
        MediaTests.knowMedia(TestMBKApplication.server.baseUrl() + "media/tone_a.wav");
        // what the user read earlier: all 24 picture books (a page and a bit) and two audio lessons
        for (int category = 1; category <= 6; category++) {
            // Book ids are the category, then 0, then the issue, from 101 to 604. They are added
            // in that order, so 604 is the last read.
            for (int n = 1; n <= 4; n++) s.call("historyAction_addReadHistory.do", "type", "1", "id", category + "0" + n);
        }
        s.call("historyAction_addReadHistory.do", "type", "2", "id", "701");
        s.call("historyAction_addReadHistory.do", "type", "2", "id", "803");
        Activity history = openHistory(s);
        RecyclerView books = tab(history, 0);
        // The first page holds 20 of the 24 books.
        s.driver.await(() -> books.getAdapter().getItemCount() == 20);
        s.driver.run(300);
        assertTrue(ContentSteps.has(history, "亲子沟通 第4期")); // the last read comes first

        // at the bottom a pull up loads the next page
        books.scrollToPosition(19);
        s.driver.run(300);
        // Drags the list's parent up 400 pixels; the remaining 4 books arrive, making 24.
        s.drag((View) books.getParent(), -400);
        s.driver.await(() -> books.getAdapter().getItemCount() == 24);

        ViewPager pager = history.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView lessons = tab(history, 1);
        s.driver.await(() -> lessons.getAdapter().getItemCount() == 3); // two and the list's end row
        s.tap(lessons, "父母悄悄话 第3期"); // a locked lesson plays in place, as history allows
        s.driver.await(() -> PlaybackServiceClient.getInstance(s.driver.app).isPlaying());
        assertEquals("803", PlaybackServiceClient.getInstance(s.driver.app).getCurrentMedia().getClass_id());
        // read again it is the server's newest entry, under a new id: a pull down shows the list anew
        s.driver.await(() -> !read(s, "2").getJSONObject(0).getString("historyId").equals(historyId(lessons, 0)));
        s.drag((View) lessons.getParent(), 400);
        // After the pull down, the first row matches the server's newest entry.
        s.driver.await(() -> read(s, "2").getJSONObject(0).getString("historyId").equals(historyId(lessons, 0)));

        // manage: one picked book is deleted on the server
        s.tap(history, "管理");
        // The books tab is brought back and scrolled to the top so its first row is laid out for
        // the tap.
        pager.setCurrentItem(0);
        s.driver.run(300);
        books.scrollToPosition(0);
        s.driver.run(300);
        s.tap(books, "亲子沟通 第4期");
        s.tap(history, "删除");
        // One book is gone: 23 of 24 remain.
        s.driver.await(() -> books.getAdapter().getItemCount() == 23);
        // 604 is the only seeded id missing on the server.
        assertEquals("604", firstMissing(read(s, "1")));

        // manage: all, in both tabs, leaves nothing on the server and the empty notices on screen
        s.tap(history, "全选");
        s.tap(history, "删除");
        // Both history types must be empty on the server.
        s.driver.await(() -> read(s, "1").length() == 0 && read(s, "2").length() == 0);
        s.driver.run(500);
        // Each list's grandparent is its page, which holds the empty layout.
        View[] pages = {(View) books.getParent().getParent(), (View) lessons.getParent().getParent()};
        for (View page : pages) {
            assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        }
    }

    @Test
    public void noHistoryShowsTheEmptyNotice() throws Exception {
        ContentSteps s = new ContentSteps("13900000502");
        Activity history = openHistory(s);
        // Runs two seconds so both tabs finish loading their empty results.
        s.driver.run(2000);
        for (int i = 0; i < 2; i++) {
            View page = (View) tab(history, i).getParent().getParent();
            assertEquals("tab " + i, View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        }
    }

    /**
     * Opens the me tab and its history entry; the current activity must be HistoryActivity.
     */
    static Activity openHistory(ContentSteps s) throws Exception {
        MainActivity main = s.main();
        s.tap(main.findViewById(R.id.BottomNavigationView), "我的");
        s.driver.run(300);
        s.tap(main.findViewById(R.id.historyLayout));
        s.driver.run(300);
        Activity history = s.driver.current();
        assertTrue(history instanceof HistoryActivity);
        return history;
    }

    /** The list of the history tab at this position. */
    static RecyclerView tab(Activity history, int position) {
        HistoryActivity h = (HistoryActivity) history;
        // Reads HistoryActivity's adapter field directly; the fragment's view must already exist.
        return ((android.support.v4.app.Fragment) h.adapter.getItem(position)).getView().findViewById(R.id.swipe_target);
    }

    static String historyId(RecyclerView lessons, int position) {
        // Returns the historyId of the row at this position from the adapter's items; index 0 is
        // the newest.
        return ((AudioListAdapter) lessons.getAdapter()).getItems().get(position).getHistoryId();
    }

    static JSONArray read(ContentSteps s, String type) throws Exception {
        // Asks for page 1 with size 50, more than the 24 books, so one call returns them all.
        return s.call("historyAction_findCateGoryDetailLog.do", "type", type, "page", "1", "size", "50")
                .getJSONObject("info").getJSONArray("list");
    }

    /**
     * Returns the first seeded book id, in seeding order, that the list lacks, or null when all 24
     * are present.
     */
    static String firstMissing(JSONArray list) throws Exception {
        for (int category = 1; category <= 6; category++) {
            for (int n = 1; n <= 4; n++) {
                String id = category + "0" + n;
                boolean found = false;
                for (int i = 0; i < list.length(); i++) found |= list.getJSONObject(i).getString("id").equals(id);
                if (!found) return id;
            }
        }
        return null;
    }
}
