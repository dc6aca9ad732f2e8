/*
 * Checks phone-and-password login on the login screen. A valid sign-in stores the server's profile
 * and leaves only the main screen. Malformed input is refused before any request, and a wrong
 * password is refused by the server.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screen's login with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void phoneAndPasswordSignInFetchTheProfileAndOpenTheMainScreenAlone() throws Exception {
        AccountFlows f = new AccountFlows();
        String[] user = AccountFlows.signUp("13700000001", "secret1");
        // Set on the server before launch, so the sign-in has a profile to fetch.
        AppDriver.post("userAction_saveUserInfo.do", "uid", user[0], "token", user[1], "petName", "小明", "age", "3");

        f.launch();
        f.click(R.id.loginButton);
        f.awaitScreen(LoginActivity.class);
        f.type(R.id.userName, "13700000001");
        f.type(R.id.password, "secret1");
        f.click(R.id.loginButton);
        MainActivity main = f.awaitScreen(MainActivity.class);
        // The nickname arrives after the main screen opens, so the test waits for it before
        // checking the other stored values.
        f.driver.await(() -> "小明".equals(f.pref("SP_KEY_USER_NICKNAME")));

        assertEquals(user[0], f.pref("SP_KEY_USER_ID"));
        assertFalse(f.pref("SP_KEY_USER_TOKEN").isEmpty());
        assertEquals("13700000001", f.pref("SP_KEY_USER_PHONE"));
        // The stored age level is the server's age of 3.
        assertEquals(3, f.prefInt("SP_KEY_AGE_LEVEL"));
        // the account and login screens are gone from under the main screen
        assertEquals(1, f.driver.stack.size());
        assertSame(main, f.driver.stack.get(0).get());
    }

    @Test
    public void aShortPhoneOrPasswordIsRefusedHereAndAWrongPasswordByTheServer() throws Exception {
        AccountFlows f = new AccountFlows();
        AccountFlows.signUp("13700000002", "secret2");
        f.launch();
        f.click(R.id.loginButton);
        Activity login = f.awaitScreen(LoginActivity.class);

        // Ten digits, one short of a phone number; it is refused at once and no loading dialog
        // appears.
        f.type(R.id.userName, "1370000000");
        f.type(R.id.password, "secret2");
        f.click(R.id.loginButton);
        assertEquals("手机号码格式错误", AppDriver.toast());
        assertFalse(AccountFlows.loading());

        f.type(R.id.userName, "13700000002");
        // Five characters, refused locally as too short.
        f.type(R.id.password, "12345");
        f.click(R.id.loginButton);
        assertEquals("密码太短", AppDriver.toast());
        assertFalse(AccountFlows.loading());

        // Well formed but wrong, so only the server can refuse it.
        f.type(R.id.password, "secret9");
        f.click(R.id.loginButton);
        f.awaitToast("手机号或密码错误");
        f.driver.await(() -> !AccountFlows.loading());
        assertSame(login, f.driver.current());
        // A failed login leaves no token stored.
        assertEquals("", f.pref("SP_KEY_USER_TOKEN"));
    }
}
