/*
 * Drives the Huawei ID sign-in path of the account screen through AccountFlows and its AppDriver
 * under Robolectric. onHuaweiChannel must run before launch. It rewrites the app's channel
 * metadata and installs the HMS Core package, which is the setup under which the Huawei button is
 * expected to be visible. One test leaves HuaweiId with no account and checks that nothing is
 * stored. The other signs an account in, walks the phone-binding steps across a recreation and a
 * saved-state snapshot, and ends on a single main screen whose stored login matches a password
 * login. The sign-in set on HuaweiId is static, so it is cleared in finally.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.bindphone.BPActivity;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Huawei ID sign-in on the huawei channel, and binding a phone to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountThirdPartyTest {

    /** The huawei channel's build on a device with HMS Core. */
    private static AccountFlows onHuaweiChannel() {
        AccountFlows f = new AccountFlows();
        // Editing the package manager's internal mutable package info changes the metadata the app
        // reads back about itself. The channel value must be in place before the activity
        // launches.
        shadowOf(f.driver.app.getPackageManager()).getInternalMutablePackageInfo(f.driver.app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        PackageInfo hmsCore = new PackageInfo();
        // Only the package name is set, because the installed package is looked up by that name.
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(f.driver.app.getPackageManager()).installPackage(hmsCore);
        return f;
    }

    @Test
    public void notSignedInToHuaweiTheLoadingEndsAndNoOneIsStored() throws Exception {
        AccountFlows f = onHuaweiChannel();
        Activity account = f.launch();
        assertEquals(View.VISIBLE, account.findViewById(R.id.hwLoginButton).getVisibility());

        account.findViewById(R.id.hwLoginButton).performClick();
        // The loading indicator is up right after the click, so the sign-in result arrives
        // asynchronously. The await polls until the indicator is gone.
        assertTrue(AccountFlows.loading());
        f.driver.await(() -> !AccountFlows.loading());
        // The toast reports a Huawei sign-in failure because no Huawei account is signed in.
        assertEquals("华为登录失败：未登录华为帐号", AppDriver.toast());
        // On failure the account screen stays current and nothing is navigated to.
        assertSame(account, f.driver.current());
        // Empty strings mean neither a user id nor a token was saved.
        assertEquals("", f.pref("SP_KEY_USER_ID"));
        assertEquals("", f.pref("SP_KEY_USER_TOKEN"));
    }

    @Test
    public void aHuaweiAccountThatNeedsAPhoneBindsOneAndOpensTheMainScreen() throws Exception {
        AccountFlows f = onHuaweiChannel();
        String phone = "13700000031";
        // Signs in an account with this open id; its photo URL points at the local host.
        HuaweiId.signInForTest(new SignInHuaweiId("hw-open-31", "http://127.0.0.1/photo31.png"));
        // The finally clause resets the static sign-in even when an assertion fails, so other
        // tests see no account.
        try {
            f.launch();
            f.click(R.id.hwLoginButton);
            f.awaitScreen(BPActivity.class);
            // There is no token yet: the account must bind a phone before it is stored as logged
            // in.
            assertEquals("", f.pref("SP_KEY_USER_TOKEN"));
            // Android recreates the screen (rotation): its restored step is attached before the layout is built
            BPActivity bind = (BPActivity) f.driver.stack.get(f.driver.stack.size() - 1).recreate().get();

            assertEquals("绑定手机", AccountFlows.title(bind));
            f.type(R.id.phone, phone);
            f.click(R.id.nextButton);
            // Waits until the server has issued a code for this phone and the loading has ended,
            // so the verify step is showing.
            f.driver.await(() -> TestMBKApplication.server.codeFor(phone) != null && !AccountFlows.loading());
            assertEquals("验证手机", AccountFlows.title(bind));
            // Lets a second of scheduled work run before the code is typed.
            f.driver.run(1000);
            ((EditText) bind.findViewById(R.id.verificationCodeEditText)).setText(TestMBKApplication.server.codeFor(phone));
            // Entering the code alone advances the step; the wait ends once the password field
            // exists.
            f.driver.await(() -> bind.findViewById(R.id.password) != null);
            assertEquals("填写密码", AccountFlows.title(bind));
            f.type(R.id.password, "bindpw31");
            // what Android keeps to recreate the screen (rotation, process death)
            Bundle saved = new Bundle();
            f.driver.stack.get(f.driver.stack.size() - 1).saveInstanceState(saved);
            // The saved state must carry the Huawei open id and the thirdPath value as strings.
            assertEquals("hw-open-31", saved.getString("openId"));
            assertEquals("3", saved.getString("thirdPath"));
            f.click(R.id.nextButton);

            MainActivity main = f.awaitScreen(MainActivity.class);
            // The main screen is the only activity left, so the account and bind screens were
            // finished.
            assertEquals(1, f.driver.stack.size());
            assertSame(main, f.driver.stack.get(0).get());
            assertEquals(phone, f.pref("SP_KEY_USER_PHONE"));
            assertFalse(f.pref("SP_KEY_USER_TOKEN").isEmpty());
            // Logging in with the bound phone and the chosen password returns the same uid that
            // the binding stored.
            assertEquals(f.pref("SP_KEY_USER_ID"), AppDriver.post("userAction_login.do", "phone", phone, "password", "bindpw31").getJSONObject("info").getString("uid"));
        } finally {
            HuaweiId.signInForTest(null);
        }
    }
}
