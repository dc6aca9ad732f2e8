/*
 * Checks the me tab: the profile it shows, a pull-to-refresh that reloads the profile from the
 * server, and the screen each row opens. Users and profiles are set up on the test server with
 * direct requests. assertShows reads the name, age label, gender icon and avatar URI from the
 * tab's views, pull feeds it raw touch events, and open taps a row and then backs out again.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountMeTest {

    @Test
    public void showsTheStoredProfileAndAPullRefreshesItFromTheServer() throws Exception {
        AccountFlows f = new AccountFlows();
        String[] user = AccountFlows.signUp("13700000061", "secret61");
        // The test expects gender 1 and age 5 to show the boy icon and the label 6岁以上.
        setProfile(user, "乐乐", 1, 5, "http://127.0.0.1/a61.png");
        f.driver.signIn(user);
        f.driver.await(() -> "乐乐".equals(f.pref("SP_KEY_USER_NICKNAME"))); // fetched at sign-in
        MeFragment me = f.openMeTab();
        View root = me.getView();
        assertShows(root, "乐乐", "6岁以上", R.drawable.user_ic_boy, "http://127.0.0.1/a61.png");

        // Changed only on the server, so the tab keeps the old values until it is refreshed.
        setProfile(user, "跳跳", 0, 2, "http://127.0.0.1/b61.png");
        pull(root.findViewById(R.id.RecyclerRefreshLayout));
        // The name is the one value waited on; once it changes, the rest of the refresh is
        // checked.
        f.driver.await(() -> "跳跳".equals(((TextView) root.findViewById(R.id.nameText)).getText().toString()));
        assertShows(root, "跳跳", "4岁", R.drawable.user_ic_girl, "http://127.0.0.1/b61.png");
        // The refresh also rewrites the stored gender and age level.
        assertEquals(0, f.prefInt("SP_KEY_SEX"));
        assertEquals(2, f.prefInt("SP_KEY_AGE_LEVEL"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        AccountFlows f = new AccountFlows();
        f.storeLogin("13700000062", "secret62");
        MeFragment me = f.openMeTab();
        Activity main = f.driver.current();
        assertEquals("1.0.1.180726", ((TextView) me.getView().findViewById(R.id.versionLayout).findViewById(R.id.message))
                .getText().toString());
        assertEquals(View.GONE, me.getView().findViewById(R.id.issueLayout).getVisibility());

        assertTrue(open(f, main, R.id.settingsButton) instanceof SettingsActivity);
        assertTrue(open(f, main, R.id.versionLayout) instanceof AppVersionActivity);
        assertTrue(open(f, main, R.id.downLayout) instanceof DownloadActivity);
        assertTrue(open(f, main, R.id.historyLayout) instanceof HistoryActivity);
        assertPage(open(f, main, R.id.serviceLayout), "http://www.shop.example:80/myhtml/shopMall/html/kefu.html?", true);
        assertPage(open(f, main, R.id.orderLayout), "http://www.shop.example:80/myhtml/shopMall/html/myOrderList.html?", false);
        assertPage(open(f, main, R.id.integralLayout), "http://www.shop.example:80/myhtml/shopMall/html/myPoints.html?", false);
        assertPage(open(f, main, R.id.couponsLayout), "http://www.shop.example:80/myhtml/shopMall/html/myCoupon.html?", true);
    }

    private static void setProfile(String[] user, String name, int gender, int age, String avatar) throws Exception {
        // Two requests: one for name, gender and age, and one for the avatar URL.
        AppDriver.post("userAction_saveUserInfo.do", "uid", user[0], "token", user[1], "petName", name,
                "gender", String.valueOf(gender), "age", String.valueOf(age));
        AppDriver.post("userAction_updateUserInfo2HeadPortrait.do", "uid", user[0], "token", user[1], "imgUrl", avatar);
    }

    private static void assertShows(View root, String name, String age, int genderIcon, String avatar) {
        TextView nameText = root.findViewById(R.id.nameText);
        assertEquals(name, nameText.getText().toString());
        assertEquals(age, ((TextView) root.findViewById(R.id.ageText)).getText().toString());
        // Index 2 of the compound drawables is the one to the right of the text.
        Drawable icon = nameText.getCompoundDrawables()[2];
        // Equal constant states show the icon was loaded from that resource.
        assertSame(root.getResources().getDrawable(genderIcon).getConstantState(), icon.getConstantState());
        SimpleDraweeView cover = root.findViewById(R.id.cover);
        // The trailing comma keeps a longer URI that only begins with the expected one from
        // matching.
        assertTrue(cover.getController().toString().contains("uri=" + avatar + ","));
    }

    /** A finger pulling the page down from its top and letting go. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Touches at y 100, moves down in 50 px steps to 1100 and lifts there; each move's time is
        // offset by its y, so the whole drag spans 1200 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 150; y <= 1100; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 200, 1100, 0));
    }

    /** Taps a row of the me tab and returns the screen it opens, then goes back to the tab. */
    private static Activity open(AccountFlows f, Activity main, int row) throws Exception {
        main.findViewById(row).performClick();
        // The tapped row's screen should now be on top.
        Activity opened = f.driver.run(300);
        assertFalse(opened == main);
        opened.finish();
        // Finishing it must bring the main screen back to the top before the next row is tapped.
        assertSame(main, f.driver.run(300));
        return opened;
    }

    private static void assertPage(Activity page, String url, boolean refresh) {
        assertTrue(page instanceof H5WebViewActivity);
        assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url").startsWith(url));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(refresh, page.getIntent().getBooleanExtra("isEnableRefresh", !refresh));
    }
}
