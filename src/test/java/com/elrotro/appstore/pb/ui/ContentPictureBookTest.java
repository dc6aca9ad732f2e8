/*
 * A test of picture-book details, reached by tapping a category on the home tab. It checks the
 * album's texts, the free badge, a locked book (toast plus purchase page), a free book (reader
 * plus reading history), likes for a book and for the album, and sharing. Server state is read
 * back through ContentSteps.call as this user, so each like, history entry and share is confirmed
 * on the server as well as on screen. The book helper skips the free-issue card so that names in
 * the grid are matched only to grid rows.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.view.ShareDialog;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Picture-book details, opened from a category of the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContentPictureBookTest {

    @Test
    public void detailsReadLikeAndShare() throws Exception {
        ContentSteps s = new ContentSteps("13900000301");
        MainActivity main = s.main();
        s.awaitText("专家问答");
        s.tap(main.findViewById(R.id.RecyclerView), "生活成长");
        // The screen is taken once the fourth issue shows, so the list has loaded before any row
        // is looked up.
        Activity details = s.awaitText("生活成长 第4期");
        assertTrue(details instanceof PictureBookDetailsActivity);
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        for (String shown : new String[]{"生活成长专辑：占位说明", "共4个绘本故事", "第03/04期", "人参与"}) {
            assertTrue(shown, ContentSteps.has(details, shown));
        }
        // the free books carry the badge
        assertEquals(View.VISIBLE, book(list, "生活成长 第2期").findViewById(R.id.labelImage).getVisibility());
        assertEquals(View.GONE, book(list, "生活成长 第3期").findViewById(R.id.labelImage).getVisibility());

        // a locked book says so and opens its purchase page
        s.tap(book(list, "生活成长 第3期"));
        // AppDriver.toast reads the latest toast text.
        assertEquals("购买后才能播放哦~", AppDriver.toast());
        assertTrue(s.started().get(0).getStringExtra("url").contains("bookInfo.html?skuConfId=1&uid=" + s.uid));

        // a free book opens in the reader and goes into the reading history on the server
        s.tap(book(list, "生活成长 第2期"));
        Intent opened = s.started().get(0);
        assertEquals(PictureBookPlayActivity.class.getName(), opened.getComponent().getClassName());
        // The reader is given the book page for id 102, with the user's uid.
        assertTrue(opened.getStringExtra("url").startsWith(TestMBKApplication.server.baseUrl() + "media/book.html?id=102&uid=" + s.uid));
        // Waits until the server's reading log holds exactly one entry, the book just opened.
        s.driver.await(() -> history(s).length() == 1);
        assertEquals("102", history(s).getJSONObject(0).getString("id"));

        // likes of a book and of the album count on the server
        TextView bookLikes = book(list, "生活成长 第4期").findViewById(R.id.starText);
        // Counts are read before the taps so the expected values are before plus 1, for example 5
        // becoming 6.
        int bookBefore = Integer.parseInt(bookLikes.getText().toString());
        TextView albumLikes = list.findViewById(R.id.praiseText);
        int albumBefore = Integer.parseInt(albumLikes.getText().toString());
        // A book's like goes through its starLayout, the album's through praiseText.
        s.tap(book(list, "生活成长 第4期").findViewById(R.id.starLayout));
        s.tap(albumLikes);
        s.driver.run(300);
        // The views are looked up again, because the rows may have been rebound after the taps.
        assertEquals("" + (albumBefore + 1), ((TextView) list.findViewById(R.id.praiseText)).getText().toString());
        assertEquals("" + (bookBefore + 1), ((TextView) book(list, "生活成长 第4期").findViewById(R.id.starText)).getText().toString());
        s.driver.await(() -> {
            // On the server, pageContent index 3 is the fourth book; both it and the album title
            // must be marked voted, with their counts raised by one.
            JSONObject info = s.call("bannerAction_findCategoryDetail.do", "sortNo", "1").getJSONObject("info");
            JSONObject fourth = info.getJSONArray("pageContent").getJSONObject(3);
            return fourth.getBoolean("voted") && fourth.getInt("pointPraise") == bookBefore + 1
                    && info.getJSONObject("title").getBoolean("voted") && info.getJSONObject("title").getInt("pointPraise") == albumBefore + 1;
        });

        // share asks the server for a share code; a finished share is reported with it
        int points = s.call("userAction_findUserByUserId.do").getJSONObject("info").getInt("pointNum");
        s.tap(details.findViewById(R.id.toolbarShare));
        s.driver.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // Called before the tap, so the share that the wechat tap starts is the one that
        // completes.
        ShareSDK.completeNextShareForTest();
        s.tap(ShadowDialog.getLatestDialog().findViewById(R.id.wechat));
        s.driver.await(() -> s.call("userAction_findUserByUserId.do").getJSONObject("info").getInt("pointNum") == points + 10);
    }

    /** The grid's book of this name (not the free-issue card above the grid). */
    static View book(RecyclerView list, String name) {
        // Rows that contain freeLayout are the free-issue card; the first other shown row
        // containing the name is returned, and the helper fails if none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.freeLayout) == null && ContentSteps.find(row, name) != null) return row;
        }
        throw new AssertionError("no book " + name);
    }

    JSONArray history(ContentSteps s) throws Exception {
        // First page of up to 20 entries of reading-log type 1, read as this user.
        return s.call("historyAction_findCateGoryDetailLog.do", "type", "1", "page", "1", "size", "20")
                .getJSONObject("info").getJSONArray("list");
    }
}
