/*
 * Walks through the forgotten-password flow against the test server. A user with an old password
 * asks for a code, and the code is judged only when the new password is sent. After the reset, the
 * user signs in with the new password from the same login screen.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.forgetpassword.ForgetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password, from the login screen: phone, code, new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountForgotPasswordTest {

    @Test
    public void aWrongCodeIsRefusedAndWithTheSentCodeTheNewPasswordSignsIn() throws Exception {
        AccountFlows f = new AccountFlows();
        String phone = "13700000021";
        // The account exists before launch, with a password the test never uses again.
        AccountFlows.signUp(phone, "oldpass1");
        f.launch();
        f.click(R.id.loginButton);
        LoginActivity login = f.awaitScreen(LoginActivity.class);
        f.click(R.id.forgetPassword);
        ForgetPasswordActivity forgot = f.awaitScreen(ForgetPasswordActivity.class);

        assertEquals("忘记密码", AccountFlows.title(forgot));
        f.type(R.id.phone, phone);
        f.click(R.id.nextButton);
        // The server records the code it sends; once it is recorded and the loading dialog has
        // closed, the code step is showing.
        f.driver.await(() -> TestMBKApplication.server.codeFor(phone) != null && !AccountFlows.loading());
        assertEquals("验证手机", AccountFlows.title(forgot));
        String code = TestMBKApplication.server.codeFor(phone);
        f.driver.run(1000); // reading the message
        EditText codeField = forgot.findViewById(R.id.verificationCodeEditText);
        // Picks a code that surely differs from the one sent.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        // Typing a full code moves on to the password step at once; the server judges the code
        // only when the password is submitted.
        f.driver.await(() -> forgot.findViewById(R.id.password) != null);
        assertEquals("填写密码", AccountFlows.title(forgot));
        f.type(R.id.password, "newpass1");
        f.click(R.id.nextButton);
        f.awaitToast("验证码错误");
        // A refused code keeps the user on this screen.
        assertSame(forgot, f.driver.current());

        // back to the code step, where the user types the code sent
        forgot.onBackPressed();
        // Back steps within the same screen, returning to the code step rather than closing it.
        f.driver.run(1500);
        assertEquals("验证手机", AccountFlows.title(forgot));
        codeField.setText(code);
        f.driver.await(() -> forgot.findViewById(R.id.password) != null);
        f.type(R.id.password, "newpass1");
        f.click(R.id.nextButton);
        f.awaitToast("密码已重置");
        // The reset finishes this screen and reveals the same login screen instance beneath it.
        assertSame(login, f.awaitScreen(LoginActivity.class));

        f.type(R.id.userName, phone);
        f.type(R.id.password, "newpass1");
        f.click(R.id.loginButton);
        f.awaitScreen(MainActivity.class);
        assertEquals(phone, f.pref("SP_KEY_USER_PHONE"));
    }
}
