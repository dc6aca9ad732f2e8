/*
 * Tests of the two lists reached from the home tab: the all-categories screen
 * (FunctionMoreActivity) and the topics screen (MoreActivity). They navigate through ContentSteps
 * taps, check the rows the server supplies, and check which detail screen each row asks for
 * through the drained intents. The topics test also pages through the server's topics with
 * SwipeToLoadLayout, pulling up at the bottom for the next page and down at the top to reload from
 * the first page. A third test starts MoreActivity directly for parent-child topics and checks
 * that its first load ends.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.ui.adapter.HomeTitleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** All categories and the weekly topics, both reached from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContentListsTest {

    @Test
    public void allCategoriesListTheServersAndOpenTheirDetails() throws Exception {
        ContentSteps s = new ContentSteps("13900000201");
        MainActivity main = s.main();
        s.awaitText("专家问答");
        // "更多" in the home list's function grid opens the all-categories screen; awaitText returns
        // the screen on top once the text shows there.
        s.tap(main.findViewById(R.id.RecyclerView), "更多");
        Activity all = s.awaitText("专家问答：占位分类说明");
        assertTrue(all instanceof FunctionMoreActivity);
        for (String shown : new String[]{"生活成长", "生活成长：占位分类说明", "亲子沟通", "父母悄悄话"}) {
            assertTrue(shown, ContentSteps.has(all, shown));
        }
        // Category 8 opens audio details and carries its bannerType, 8, while category 5 opens
        // picture books, matching the home tab's rule: below 7 picture books, otherwise audio.
        s.tap(all, "父母悄悄话");
        Intent opened = s.started().get(0);
        assertEquals(AudioDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.<Category>getParcelableExtra("bean").getSortNo());
        assertEquals(8, opened.<Category>getParcelableExtra("bean").getBannerType());
        s.tap(all, "情商进阶");
        opened = s.started().get(0);
        assertEquals(PictureBookDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.<Category>getParcelableExtra("bean").getSortNo());
    }

    @Test
    public void weeklyTopicsPageThroughTheServersAndRefresh() throws Exception {
        ContentSteps s = new ContentSteps("13900000202");
        MainActivity main = s.main();
        s.awaitText("专家问答");
        RecyclerView home = main.findViewById(R.id.RecyclerView);
        // The topics section's more link sits below the first screen, so it is revealed by
        // scrolling before the tap.
        s.tap(s.reveal(home, "更多 >"));
        Activity more = s.awaitText("专题 1");
        assertTrue(more instanceof MoreActivity);
        assertTrue(ContentSteps.has(more, "本周专题"));
        RecyclerView list = more.findViewById(R.id.swipe_target);
        View swipe = more.findViewById(R.id.SwipeToLoadLayout);
        // The first page holds 20 topics.
        assertEquals(20, list.getAdapter().getItemCount());

        // at the bottom a pull up loads the next page, the last one: 25 topics in all
        list.scrollToPosition(19);
        // Lets the scroll to the last row settle before the drag; a negative distance drags
        // upward, which is the pull up that loads more.
        s.driver.run(300);
        s.drag(swipe, -400);
        // The next page adds 5 topics: 20 plus 5 is 25.
        s.driver.await(() -> list.getAdapter().getItemCount() == 25);
        s.reveal(list, "专题 25");
        s.driver.run(500);
        s.drag(swipe, -400); // no page after the last
        s.driver.run(1000);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(2, list.getTag()); // the page the screen holds

        // a pull down from the top starts again from the first page
        list.scrollToPosition(0);
        s.driver.run(300);
        s.drag(swipe, 400);
        // A refresh replaces both pages with the first one, so the count falls from 25 back to 20.
        s.driver.await(() -> list.getAdapter().getItemCount() == 20);

        // a topic of a category opens its details, a topic with a link its web page
        s.tap(s.reveal(list, "专题 7"));
        Intent opened = s.started().get(0);
        assertEquals(AudioDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.<Category>getParcelableExtra("bean").getSortNo());
        // Topic 10 carries a link, so it asks for the web page rather than a detail screen.
        s.tap(s.reveal(list, "专题 10"));
        assertTrue(s.started().get(0).getStringExtra("url").startsWith(
                com.elrotro.appstore.pb.base.TestMBKApplication.server.baseUrl() + "media/page.html?uid=" + s.uid));
    }

    @Test
    public void parentChildTopicsEndTheirFirstLoad() throws Exception {
        ContentSteps s = new ContentSteps("13900000203");
        // MoreActivity is started directly, with the section passed as the "type" extra, without
        // going through the home tab.
        Activity more = s.driver.start(new Intent(s.driver.app, MoreActivity.class).putExtra("type", HomeTitleAdapter.HomeSection.PARENT_CHILD_TOPIC));
        s.driver.run(1000);
        assertTrue(ContentSteps.has(more, "亲子话题"));
        // After the first load has ended, the refresh indicator must be off.
        assertFalse(((SwipeToLoadLayout) more.findViewById(R.id.SwipeToLoadLayout)).isRefreshing());
    }
}
