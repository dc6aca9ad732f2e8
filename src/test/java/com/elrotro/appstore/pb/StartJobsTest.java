/*
 * Robolectric tests of the app's start, each with its own AppDriver. They launch the manifest's
 * launcher activity, move virtual time through the splash countdown, and check where routing lands
 * given the guide flag and a stored token. Two nested TestMBKApplication subclasses prepare state
 * in beforeStart for the tests that select them with @Config. The helpers laterRun, awaitCover and
 * skipSplash share the usual path from launch to the main screen. Assertions read preferences, the
 * driver's stack and outside intents, dialogs, toasts and the player's queue.
 */
package com.elrotro.appstore.pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.PurchaseResponse;
import com.elrotro.appstore.pb.ui.AccountMainActivity;
import com.elrotro.appstore.pb.ui.GuideFragment;
import com.elrotro.appstore.pb.ui.HomeFragment;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.MeFragment;
import com.elrotro.appstore.pb.ui.SplashFragment;
import com.elrotro.appstore.pb.ui.h5.H5WebViewFragment;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.UpdateDialog;
import com.elrotro.media.Lesson;
import com.elrotro.media.MediaTests;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, from the launcher as the home screen starts it: routing, splash, guide, start-up work, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty stack
     * and an empty outside list.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void firstRunShowsTheGuideWhoseLastPageLeadsToTheAccountScreen() throws Exception {
        // Waits for the cover first, so the launch runs with the cover already stored in the
        // "splash" preferences.
        awaitCover();
        Activity launcher = driver.launch();
        // 1500 ms of looper time lets the launcher attach its splash fragment before the skip
        // button is looked up.
        driver.run(1500);
        skipSplash(launcher);
        GuideFragment guide = fragment(launcher, GuideFragment.class);
        ViewPager pages = guide.getView().findViewById(R.id.guideViewPager);
        View go = guide.getView().findViewById(R.id.gotoButton);
        ViewGroup dots = guide.getView().findViewById(R.id.indicatorLayout);
        // Three pages, and the go button stays hidden on pages 0 and 1.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, go.getVisibility());
        pages.setCurrentItem(1);
        assertEquals(View.GONE, go.getVisibility());
        pages.setCurrentItem(2);
        // The indicator dot of the current page is checked and the first one is no longer checked.
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked() && !((RadioButton) dots.getChildAt(0)).isChecked());
        assertEquals(View.VISIBLE, go.getVisibility());

        go.performClick();
        Activity account = driver.current();
        assertTrue(account instanceof AccountMainActivity);
        // Only one controller is left: the launcher finished and current() destroyed it.
        assertEquals("nothing left under the account screen", 1, driver.stack.size());
        // The guide flag is stored as true, so later runs skip the guide.
        assertTrue(MkbPreferences.getBoolean(driver.app, "SP_KEY_IS_SHOW_USER_GUIDE"));
        // The permission request resolves to no activity of the app's package, so current() filed
        // it in outside.
        assertTrue("its permissions asked for", permissionsAsked());
    }

    @Test
    public void laterRunWithATokenGoesToTheMainScreenWithItsThreeTabs() throws Exception {
        laterRun("13907070001");
        Activity main = driver.current();
        assertTrue(main instanceof MainActivity);
        // The launcher has finished, so the main screen is the only activity left.
        assertEquals(1, driver.stack.size());
        BottomNavigationView tabs = main.findViewById(R.id.BottomNavigationView);
        // The menu items run home, mly, my, matching pages 0, 1 and 2 below.
        assertEquals(Arrays.asList(R.id.home, R.id.mly, R.id.my), Arrays.asList(tabs.getMenu().getItem(0).getItemId(),
                tabs.getMenu().getItem(1).getItemId(), tabs.getMenu().getItem(2).getItemId()));
        ViewPager pages = main.findViewById(R.id.viewPager);
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) shown.add(f.getClass());
        assertTrue(shown.containsAll(Arrays.asList(HomeFragment.class, H5WebViewFragment.class, MeFragment.class)));
        // Tabs and pages stay in sync both ways: choosing my moves the pager to 2, and paging to 1
        // selects mly.
        tabs.setSelectedItemId(R.id.my);
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertEquals(R.id.mly, tabs.getSelectedItemId());
    }

    @Test
    public void splashCountsDownThenMovesOnAndItsCoverIsFetchedAtStartAndEachActivityStart() throws Exception {
        // The guide is marked as seen, so the end of the splash does not lead to it.
        MkbPreferences.putBoolean(driver.app, "SP_KEY_IS_SHOW_USER_GUIDE", true);
        SharedPreferences covers = driver.app.getSharedPreferences("splash", 0);
        awaitCover();
        Activity launcher = driver.launch();
        driver.run(1500);
        TextView skip = fragment(launcher, SplashFragment.class).getView().findViewById(R.id.skipButton);
        // At 1500 ms the countdown shows 3 s; after 1200 ms more it shows 2 s, and after another
        // 1000 ms it shows 1 s.
        assertEquals("跳过(3s)", skip.getText().toString());
        driver.run(1200);
        assertEquals("跳过(2s)", skip.getText().toString());
        driver.run(1000);
        assertEquals("跳过(1s)", skip.getText().toString());
        // The stored cover is cleared before the account screen starts, so the await at the end
        // can only pass if that start fetches the cover again.
        covers.edit().clear().commit();
        // No token was stored, so after the last second of countdown the splash leads to the
        // account screen.
        assertTrue("no token: the account screen", driver.run(1000) instanceof AccountMainActivity);
        assertEquals(1, driver.stack.size());
        driver.await(() -> !covers.getAll().isEmpty());
    }

    @Test
    public void storingATokenRefreshesTheProfileIntoPreferences() throws Exception {
        driver.signIn("13907070002");
        // Storing a token is enough: the test waits until the fetched profile's phone shows up in
        // preferences.
        driver.await(() -> "13907070002".equals(MkbPreferences.getString(driver.app, "SP_KEY_USER_PHONE")));
    }

    /** The details page of an earlier run cached its lessons (as AudioDetailsActivity does). */
    public static class DetailsCachedApp extends TestMBKApplication {
        @Override protected void beforeStart() {
            try {
                instance = this;
                String[] user = MediaTests.signUp(server, "13907070003");
                MkbPreferences.putString(this, "SP_KEY_USER_ID", user[0]);
                MkbPreferences.putString(this, "SP_KEY_USER_TOKEN", user[1]);
                // The key is the user id, then #details#, then the category 7, which the test
                // reads back below; toBlocking().first() blocks until the first answer arrives.
                CacheUtils.writeCache(user[0] + "#details#7", ApiClient.apiService.findCategoryDetail(7).toBlocking().first());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(application = DetailsCachedApp.class)
    public void cachedLessonsOfTheDetailsPageAreRestoredIntoDownloadsAndThePlayQueue() throws Exception {
        PurchaseResponse cached = CacheUtils.readCache(MkbPreferences.getString(driver.app, "SP_KEY_USER_ID") + "#details#7", PurchaseResponse.class);
        List<String> ids = new ArrayList<>();
        for (ContentItem item : cached.getInfo().getPageContent()) ids.add(item.getId());
        assertFalse(ids.isEmpty());
        PlaybackServiceClient player = PlaybackServiceClient.getInstance(driver.app);
        // Waits until the player's queue holds as many lessons as the cache lists items.
        driver.await(() -> player.getQueue() != null && player.getQueue().size() == ids.size());
        List<String> queued = new ArrayList<>();
        for (Lesson lesson : player.getQueue()) queued.add(lesson.getClass_id());
        // Queue order must match cache order, with each lesson's class_id equal to the item id.
        assertEquals(ids, queued);
        // The download manager's tracks are keyed by the same ids.
        assertTrue(DownloadManager2.getInstance(driver.app).tracks.keySet().containsAll(ids));
    }

    /** An earlier run crashed (AppInitializer wrote the log); another file lies in the same folder. */
    public static class CrashedBeforeApp extends TestMBKApplication {
        @Override protected void beforeStart() {
            try {
                File dir = getExternalFilesDir("Crash");
                dir.mkdirs();
                // One file is a crash log and one is not, so the test can tell which files the
                // upload step removes.
                Files.write("java.lang.IllegalStateException: earlier run".getBytes(StandardCharsets.UTF_8), new File(dir, "crash-1.log"));
                Files.write("kept".getBytes(StandardCharsets.UTF_8), new File(dir, "notes.txt"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(application = CrashedBeforeApp.class)
    public void crashLogsAreUploadedAtStartAndDeletedOnceTheServerTookThem() throws Exception {
        File dir = driver.app.getExternalFilesDir("Crash");
        driver.await(() -> !new File(dir, "crash-1.log").exists());
        // notes.txt survives, so only the crash log was removed.
        assertTrue(new File(dir, "notes.txt").exists());
    }

    @Test
    public void theMainScreenShowsTheUpdateDialogWhenTheServerHasAnUpdate() throws Exception {
        // The offer is withdrawn in finally because the server is a static shared by the tests,
        // and a failed assertion would otherwise leave it active.
        TestMBKApplication.server.offerUpdate(2, 0, "新版本：修复问题", "media/app.apk");
        try {
            laterRun("13907070004");
            driver.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals("新版本：修复问题", ((TextView) update.findViewById(R.id.updateMessageText)).getText().toString());
            // The quit control is visible, as the assertion message says, meaning the update is
            // not forced.
            assertEquals("not forced: it can be closed", View.VISIBLE, update.findViewById(R.id.updateQuit).getVisibility());
        } finally {
            TestMBKApplication.server.withdrawUpdate();
        }
    }

    @Test
    public void doubleBackWithinThreeSecondsClosesTheMainAndAccountScreens() throws Exception {
        laterRun("13907070005");
        Activity main = driver.current();
        // The first back does not close the main screen; it stays on top and shows the toast
        // checked next.
        assertTrue(driver.back(main) == main);
        assertEquals("再按一次退出麦田亲子阅读", AppDriver.toast());
        // 2500 ms is inside the 3 s window, so the second back closes the screen and leaves the
        // stack empty.
        driver.run(2500);
        assertNull("closed, nothing under it", driver.back(main));

        Activity account = driver.start(new Intent(driver.app, AccountMainActivity.class));
        driver.back(account);
        // 3100 ms passes the 3 s window, so the next back only counts as a first press again.
        driver.run(3100);
        assertTrue("more than 3 s apart", driver.back(account) == account);
        // An immediate second press closes the account screen.
        assertNull(driver.back(account));
    }

    /** A later run: the guide was shown and a user signed in; the launcher goes on to the main screen. */
    private void laterRun(String phone) throws Exception {
        // The token and the guide flag are stored before launch, so routing sees a signed-in user
        // on a later run.
        driver.signIn(phone);
        MkbPreferences.putBoolean(driver.app, "SP_KEY_IS_SHOW_USER_GUIDE", true);
        awaitCover();
        Activity launcher = driver.launch();
        driver.run(1500);
        skipSplash(launcher);
        driver.await(() -> driver.current() instanceof MainActivity);
    }

    /** The stand-in server has an active cover: wait until the start-up fetch has stored it. */
    private void awaitCover() throws Exception {
        // Covers are stored in the "splash" preferences, and any entry there counts as the cover.
        driver.await(() -> !driver.app.getSharedPreferences("splash", 0).getAll().isEmpty());
    }

    private boolean permissionsAsked() {
        for (Intent asked : driver.outside) {
            // Matches the request-permissions intent by its action and checks that
            // READ_PHONE_STATE is among the requested names.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()) && Arrays.asList(
                    asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.READ_PHONE_STATE)) {
                return true;
            }
        }
        return false;
    }

    private void skipSplash(Activity launcher) throws Exception {
        fragment(launcher, SplashFragment.class).getView().findViewById(R.id.skipButton).performClick();
        // 100 ms of looper time lets the click's work run and current() take the next activity.
        driver.run(100);
    }

    private static <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        // Fragments are looked up by a tag equal to their class name; when none is found, cast
        // passes the null through and the caller's getView() throws.
        return type.cast(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getName()));
    }
}
