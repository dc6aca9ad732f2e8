/*
 * Robolectric tests of the home tab. Each test drives MainActivity's home list through
 * ContentSteps against the test server held in TestMBKApplication.server, then reads the texts on
 * screen and the intents that taps ask for. ContentSteps.started drains the intents the app asked
 * to start without starting them, so each check sees only what the last tap requested. The static
 * helpers banner, ad, likes and assertOpens locate rows inside the list and read the first
 * requested intent; ContentListsTest and PlayerListTest-style code can reuse them because they are
 * package-visible.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.home.HomeFunctions;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.ui.adapter.HomeFunctionAdapter;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The home tab: the server's catalog on the main screen, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ContentHomeTest {

    @Test
    public void showsTheCachedCopyThenTheServersAndRefreshes() throws Exception {
        // A new user per test: the constructor signs up on the server and stores the login before
        // main() launches the app, so uid and token are known for the cache file name and the URL
        // checks below.
        ContentSteps s = new ContentSteps("13900000101");
        // what an earlier day's home page left in the user's cache: one category, a banner for the browser
        Files.write(new File(s.driver.app.getCacheDir(), s.uid + "@homePage").toPath(), ("{\"result\":1,\"info\":{"
                + "\"categoryList\":[{\"sortNo\":3,\"title\":\"昨天的分类\"}],"
                + "\"rollTimeConfig\":{\"rollPageList\":[{\"imgUrl\":\"\",\"openModel\":1,\"url\":\"http://127.0.0.1:9/outside\"}]},"
                + "\"recommendList\":[],\"topicList\":[],\"skuList\":[],\"adList\":[]}}").getBytes(StandardCharsets.UTF_8));
        // Declared outside the synchronized block because the activity is still used after the
        // server lock is released.
        MainActivity main;
        synchronized (TestMBKApplication.server) { // a slow server: it answers once this block ends
            // The app launches while the server's monitor is held, so only the file written above
            // under getCacheDir(), named by uid plus "@homePage", can fill the list at this point.
            main = s.main();
            s.awaitText("昨天的分类");
            s.tap(banner(main, 0));
            List<Intent> opened = s.started();
            assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
            // A banner of open model 1 asks for an ACTION_VIEW intent whose data is the banner's
            // url with uid and token appended as a query.
            assertTrue(opened.get(0).getDataString(), opened.get(0).getDataString().startsWith("http://127.0.0.1:9/outside?uid=" + s.uid + "&token=" + s.token));
        }
        // Once the synchronized block has ended the server answers, and its page replaces the
        // cached one, so the cached category must be gone.
        RecyclerView list = main.findViewById(R.id.RecyclerView);
        s.awaitText("专家问答");
        assertFalse(ContentSteps.has(main, "昨天的分类"));
        // These rows are expected on the first screen without scrolling, which the 1200dp-high
        // qualifier allows.
        for (String shown : new String[]{"生活成长", "晚安故事", "更多", "今日推荐", "生活成长 第1期", "第01/04期", "人参与"}) {
            assertTrue(shown, ContentSteps.find(list, shown) != null);
        }
        // These rows lie lower in the list, so reveal scrolls until each one shows or fails after
        // its limit.
        for (String shown : new String[]{"亲子沟通 第3期", "精品早教", "本周专题", "专题 4", "占位商品 一", "￥19.90", "原价:￥39.90"}) {
            s.reveal(list, shown);
        }
        assertFalse(ContentSteps.has(main, "专题 5")); // the home page holds four topics

        // pull to refresh asks the server again: a like given meanwhile by another user shows
        list.scrollToPosition(0);
        // Lets the scroll back to the top settle before the row's like count is read.
        s.driver.run(500);
        // likes returns the count as a string, so each later check parses it and compares text:
        // for example "12" must become "13" after one more like.
        String before = likes(list, "生活成长 第1期");
        // The like comes from a different user, through that user's own uid and token, so the
        // count can only change on screen by reloading from the server.
        new ContentSteps("13900000103").call("voteAction_voteBannerDetail.do", "voteId", "1", "articleId", "101");
        // A downward drag of 600 pixels on the refresh layout is a pull to refresh.
        s.drag(main.findViewById(R.id.RecyclerRefreshLayout), 600);
        s.driver.await(() -> likes(list, "生活成长 第1期").equals("" + (Integer.parseInt(before) + 1)));

        // tapping 首页 while it shows reloads it from the server too
        new ContentSteps("13900000104").call("voteAction_voteBannerDetail.do", "voteId", "1", "articleId", "101");
        s.tap(main.findViewById(R.id.home));
        s.driver.await(() -> likes(list, "生活成长 第1期").equals("" + (Integer.parseInt(before) + 2)));

        // and so it does on the screen recreated (a rotation), with the pages the system restored
        ActivityController<?> screen = s.driver.stack.get(s.driver.stack.size() - 1);
        // recreate destroys the activity and builds a new one with the saved state, so the old
        // list is no longer shown and all views must be looked up again on the new instance.
        screen.recreate();
        MainActivity again = (MainActivity) screen.get();
        RecyclerView shown = again.findViewById(R.id.RecyclerView);
        s.driver.await(() -> ContentSteps.find(shown, "生活成长 第1期") != null);
        // Lets the load after recreation finish before the next like, so the awaited count of
        // before plus 3 has to come from the tap's reload.
        s.driver.run(1000);
        new ContentSteps("13900000105").call("voteAction_voteBannerDetail.do", "voteId", "1", "articleId", "101");
        s.tap(again.findViewById(R.id.home));
        s.driver.await(() -> likes(shown, "生活成长 第1期").equals("" + (Integer.parseInt(before) + 3)));
    }

    /** The more cell after ten categories, one more than FunctionId names, is still the more cell. */
    @Test
    public void moreCellAfterTenCategories() throws Exception {
        // The activity is used only as the Context for the parent FrameLayout that the adapter
        // inflates into.
        MainActivity main = new ContentSteps("13900000106").main();
        HomeFunctionAdapter adapter = new HomeFunctionAdapter();
        List<Category> categories = new ArrayList<>();
        // Ten blank categories; adapter position 10 is therefore one past the last category.
        for (int i = 0; i < 10; i++) categories.add(new Category());
        adapter.setFunctions(categories);
        // A one-element array so the lambda can record which function id the click reported.
        HomeFunctions.FunctionId[] picked = new HomeFunctions.FunctionId[1];
        adapter.setListener((id, category) -> picked[0] = id);
        RecyclerView.ViewHolder more = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        // Binding position 10 is expected to bind the more cell, so the click reports
        // FUNCTION_ID_MORE and not a category.
        adapter.onBindViewHolder(more, 10);
        more.itemView.performClick();
        assertEquals(HomeFunctions.FunctionId.FUNCTION_ID_MORE, picked[0]);
    }

    /**
     * Climbs from the TextView holding the book's name to the list's direct child and reads that
     * row's starText; it throws if the name is not shown, because find returns null.
     */
    static String likes(RecyclerView list, String book) {
        View row = (View) ContentSteps.find(list, book).getParent();
        while (row.getParent() != list) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.starText)).getText().toString();
    }

    @Test
    public void tapsOpenTheirPages() throws Exception {
        ContentSteps s = new ContentSteps("13900000102");
        MainActivity main = s.main();
        RecyclerView list = main.findViewById(R.id.RecyclerView);
        s.awaitText("专家问答");
        // The expected prefix of web-page URLs: the server's media page with this user's uid
        // appended.
        String page = TestMBKApplication.server.baseUrl() + "media/page.html?uid=" + s.uid;

        s.tap(banner(main, 0)); // open model 4: the web page
        Intent opened = s.started().get(0);
        assertEquals(H5WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith(page));
        s.tap(banner(main, 1)); // open model 0: the web page in landscape
        opened = s.started().get(0);
        // The landscape page is requested by action rather than class, so the test resolves the
        // action through the package manager to confirm it reaches H5WebViewActivity.
        assertEquals("com.elrotro.appstore.H5WebViewActivityLandscape", opened.getAction());
        assertEquals(H5WebViewActivity.class.getName(), opened.resolveActivity(main.getPackageManager()).getClassName());

        s.tap(list, "生活成长"); // a category by its number: below 7 picture books, else audio
        // assertOpens checks both the screen class and the category's sortNo: 1 opens picture
        // books, 7 opens audio.
        assertOpens(s, PictureBookDetailsActivity.class, 1);
        s.tap(list, "晚安故事");
        assertOpens(s, AudioDetailsActivity.class, 7);
        s.tap(list, "更多");
        assertEquals(FunctionMoreActivity.class.getName(), s.started().get(0).getComponent().getClassName());
        s.tap(s.reveal(list, "逆商培养 第2期")); // a recommended book opens its category
        assertOpens(s, PictureBookDetailsActivity.class, 2);

        s.reveal(list, "精品早教");
        s.tap(ad(list)); // open model 4
        assertTrue(s.started().get(0).getStringExtra("url").startsWith(page));

        s.tap(s.reveal(list, "专题 2"));
        assertOpens(s, PictureBookDetailsActivity.class, 2);
        // The topics section's more link asks for the app's ".action.more" action, and the intent
        // carries nine categories.
        s.tap(list, "更多 >");
        opened = s.started().get(0);
        assertEquals(main.getPackageName() + ".action.more", opened.getAction());
        assertEquals(9, opened.<Category>getParcelableArrayListExtra("categoryBeanList").size());

        s.tap(s.reveal(list, "占位商品 二"));
        // A goods row opens the goods page for its sku, 2 here, with the user's uid.
        assertTrue(s.started().get(0).getStringExtra("url").contains("goodsInfo.html?skuConfId=2&uid=" + s.uid));
        s.tap(list, "更多精选");
        assertTrue(s.started().get(0).getStringExtra("url").contains("chosen.html?uid=" + s.uid));

        s.tap(main.findViewById(R.id.playButton));
        assertEquals(MusicPlayActivity.class.getName(), s.started().get(0).getComponent().getClassName());
    }

    /** The banner page at this position, brought to the front as a swipe does. */
    static View banner(MainActivity main, int position) {
        // setCurrentItem without smooth scrolling moves the pager at once, so the page in front is
        // the child whose left edge equals the pager's scroll offset; if no child matches, for
        // example before layout, the helper fails.
        ViewPager pager = main.findViewById(R.id.bannerViewPager);
        pager.setCurrentItem(position, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page " + position);
    }

    /** The first ad of the strip: a row of its own, a list made in code. */
    static View ad(RecyclerView list) {
        // The ad strip is taken to be a nested RecyclerView without an id among the home list's
        // shown rows; its first child is the first ad.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof RecyclerView && row.getId() == View.NO_ID) return ((RecyclerView) row).getChildAt(0);
        }
        throw new AssertionError("no ads shown");
    }

    /**
     * started() drains every intent requested since the last call, and only the first one is
     * checked here.
     */
    static void assertOpens(ContentSteps s, Class<?> screen, int sortNo) {
        Intent opened = s.started().get(0);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The category is passed as the parcelable extra "bean", and its sortNo identifies which
        // category was tapped.
        assertEquals(sortNo, opened.<Category>getParcelableExtra("bean").getSortNo());
    }
}
