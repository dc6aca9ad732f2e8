/*
 * Registers a new user through all five steps of RegisterActivity, then checks the result both in
 * the app and on the server. The steps swap views within one screen, so each step starts only once
 * the previous step's view has changed and the loading dialog has gone.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.register.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration in five steps, from the account screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @Test
    public void fiveStepsRegisterTheUserWithTheProfileAndOpenTheMainScreen() throws Exception {
        AccountFlows f = new AccountFlows();
        String phone = "13700000011";
        f.launch();
        f.click(R.id.registerButton);
        RegisterActivity register = f.awaitScreen(RegisterActivity.class);

        // 1 the phone
        f.type(R.id.phone, phone);
        f.click(R.id.nextButton);
        // 2 the code the server sent, typed into the code field
        f.driver.await(() -> TestMBKApplication.server.codeFor(phone) != null && !AccountFlows.loading());
        assertEquals("验证手机", AccountFlows.title(register));
        ((EditText) register.findViewById(R.id.verificationCodeEditText)).setText(TestMBKApplication.server.codeFor(phone));
        // The code field disappearing marks the move to the password step.
        f.driver.await(() -> register.findViewById(R.id.verificationCodeEditText) == null && !AccountFlows.loading());
        // 3 a password
        assertEquals("填写密码", AccountFlows.title(register));
        f.type(R.id.password, "secret11");
        f.click(R.id.nextButton);
        f.driver.await(() -> register.findViewById(R.id.nikenameEditText) != null && !AccountFlows.loading());
        // 4 nickname and gender; an empty nickname is refused
        assertEquals("完善信息", AccountFlows.title(register));
        f.click(R.id.nextButton);
        // Checked without waiting, so the empty nickname is refused before any request.
        assertEquals("输入昵称", AppDriver.toast());
        ((EditText) register.findViewById(R.id.nikenameEditText)).setText(" 小红 ");
        // The nickname was typed with spaces around it; the server is later expected to hold it
        // trimmed.
        f.click(R.id.sexGirl);
        f.click(R.id.nextButton);
        f.driver.await(() -> register.findViewById(R.id.RadioGroup) != null && !AccountFlows.loading());
        // 5 the age level
        assertEquals("完善信息", AccountFlows.title(register));
        ((RadioButton) register.findViewById(R.id.level2)).performClick();
        f.click(R.id.nextButton);

        MainActivity main = f.awaitScreen(MainActivity.class);
        // Only the main screen remains on the stack.
        assertEquals(1, f.driver.stack.size());
        assertSame(main, f.driver.stack.get(0).get());
        assertEquals(phone, f.pref("SP_KEY_USER_PHONE"));
        JSONObject profile = AccountFlows.profile(f.pref("SP_KEY_USER_ID"), f.pref("SP_KEY_USER_TOKEN"));
        // The server returns the name encoded, so it is decoded before comparing.
        assertEquals("小红", android.net.Uri.decode(profile.getString("petName")));
        // The girl choice is stored as gender 0, and level2 as age 2.
        assertEquals(0, profile.getInt("gender"));
        assertEquals(2, profile.getInt("age"));
        // Logging in directly with the new password shows the server stored it; the test expects a
        // result of 1.
        assertEquals(1, AppDriver.post("userAction_login.do", "phone", phone, "password", "secret11").getInt("result"));
        assertTrue(register.isDestroyed());
    }
}
