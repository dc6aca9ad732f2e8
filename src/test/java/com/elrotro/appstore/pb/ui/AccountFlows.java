/*
 * Drives the app through AppDriver for the account tests and prepares users on the test server
 * with direct requests. A test makes one instance and may create a user with signUp or storeLogin.
 * It then launches the app and steps through screens with click, type and the await helpers, which
 * let the app's scheduled work run until a condition holds. Preference readers and dialog lookups
 * let the assertions check the stored login and what is on screen.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.LoadingDialog;
import com.elrotro.appstore.pb.view.SuperEditText;
import com.elrotro.media.MediaTests;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: the user's start, the server's side and what the screens show. */
final class AccountFlows {
    final AppDriver driver = new AppDriver();

    AccountFlows() {
        // Stored when the instance is made, so the flag is in place before any launch.
        MkbPreferences.putBoolean(driver.app, "SP_KEY_IS_SHOW_USER_GUIDE", true);
    }

    /** Launches the app as a returning user and waits for the screen after the launcher. */
    Activity launch() throws Exception {
        driver.launch();
        // The launcher screen hands over on its own; waiting past it yields the first real screen.
        driver.await(() -> !(driver.current() instanceof LauncherActivity));
        return driver.current();
    }

    /** Signs up on the server with a password and stores the login, as a signed-in user has it. */
    String[] storeLogin(String phone, String password) throws Exception {
        String[] user = signUp(phone, password);
        // The user exists on the server first, so the login the driver stores is one the server
        // accepts.
        return driver.signIn(user);
    }

    static String[] signUp(String phone, String password) throws Exception {
        // The returned pair is used as uid and then token in every request below.
        String[] user = MediaTests.signUp(TestMBKApplication.server, phone);
        // Sets a password so that the phone can also log in through the login screen.
        AppDriver.post("userAction_updateUserPasswrod.do", "uid", user[0], "token", user[1], "password", password);
        return user;
    }

    /** The user's profile as the server has it. */
    static JSONObject profile(String uid, String token) throws Exception {
        return AppDriver.post("userAction_findUserByUserId.do", "uid", uid, "token", token).getJSONObject("info");
    }

    /** Launches the app signed in (a new user on the server) and opens the me tab. */
    MeFragment openMeTab(String phone) throws Exception {
        // The password ends with the phone's last two digits: 13700000041 gives secret41.
        storeLogin(phone, "secret" + phone.substring(phone.length() - 2));
        return openMeTab();
    }

    /** Launches the app with the login stored and opens the me tab. */
    MeFragment openMeTab() throws Exception {
        MainActivity main = (MainActivity) launch();
        driver.await(() -> prefInt("SP_KEY_AGE_LEVEL") != -100); // the profile fetched at sign-in
        // Tapped only after the profile is stored, so the tab shows the fetched values.
        main.findViewById(R.id.my).performClick();
        // Lets the fragment switch finish before the fragment list is searched.
        driver.run(500);
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) return (MeFragment) fragment;
        }
        throw new AssertionError("no me tab");
    }

    String pref(String key) {
        return MkbPreferences.getString(driver.app, key);
    }

    int prefInt(String key) {
        // -100 is returned for a key that was never stored, which is what openMeTab waits to see
        // change.
        return MkbPreferences.getInt(driver.app, key, -100);
    }

    /** Clicks a view of the screen on top and lets the app work. */
    Activity click(int id) throws Exception {
        View view = driver.current().findViewById(id);
        // The message names the id's resource entry and the screen that was on top.
        if (view == null) throw new AssertionError("no view " + driver.current().getResources().getResourceEntryName(id)
                + " on " + driver.current());
        view.performClick();
        // Returns whatever screen is on top once the driver has run for 500.
        return driver.run(500);
    }

    /** Types into a SuperEditText of the screen on top. */
    void type(int id, String text) {
        ((SuperEditText) driver.current().findViewById(id)).getEditText().setText(text);
    }

    /** Runs until the screen on top is of this type. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T awaitScreen(Class<T> type) throws Exception {
        driver.await(() -> type.isInstance(driver.current()));
        // The unchecked cast holds because the wait above ended only once isInstance was true.
        return (T) driver.current();
    }

    /** Runs until the toast shows this text. */
    void awaitToast(String text) throws Exception {
        // Compared from the expected text, so a null toast before any has shown simply doesn't
        // match.
        driver.await(() -> text.equals(AppDriver.toast()));
    }

    /** The dialog of this type on screen, or null. */
    static <T extends Dialog> T dialog(Class<T> type) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards, so of several matches the latest one
        // still showing wins and dismissed ones are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    static boolean loading() {
        // True while a LoadingDialog is showing; tests wait on it between steps.
        return dialog(LoadingDialog.class) != null;
    }

    static String title(Activity activity) {
        // Throws if the given screen has no toolbarTitle TextView.
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }
}
