/*
 * Checks the settings screen reached from the me tab. It covers changing the avatar through the
 * gallery, editing nickname, gender and age in dialogs, and the address, recommend and logout
 * rows. Native graphics mode really encodes and decodes bitmaps, so the size of the uploaded
 * picture can be measured. Where possible, each change is checked on screen, in the stored
 * preferences and in the server's profile.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.view.AgeDialog;
import com.elrotro.appstore.pb.view.GenderDialog;
import com.elrotro.appstore.pb.view.HeadPortraitDialog;
import com.elrotro.appstore.pb.view.NicknameDialog;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Profile settings, from the me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest {

    @Test
    public void anAvatarPickedFromTheGalleryIsCroppedUploadedAndShownFromTheServer() throws Exception {
        AccountFlows f = new AccountFlows();
        f.openMeTab("13700000041");
        f.click(R.id.settingsButton);
        SettingsActivity settings = f.awaitScreen(SettingsActivity.class);

        f.click(R.id.headPortraitLayout);
        // button2 starts the gallery pick; the test then plays the gallery's part itself.
        AccountFlows.dialog(HeadPortraitDialog.class).findViewById(R.id.button2).performClick();
        // the system's part: the gallery answers with a picture
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The app asked for a pick, and that request's code is needed to deliver the result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(settings.getCacheDir(), "gallery.png");
        // A 400 by 200 picture, so a 300 by 300 upload shows the app cropped and scaled it.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Android recreates the screen while the gallery is open and hands the pick to the new one
        settings = (SettingsActivity) f.driver.stack.get(f.driver.stack.size() - 1).recreate().get();
        shadowOf(settings).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The avatar URL is stored once the upload finishes; until then the preference is empty.
        f.driver.await(() -> !f.pref("SP_KEY_HEAD_PORTRAITS").isEmpty());
        String url = f.pref("SP_KEY_HEAD_PORTRAITS");
        SimpleDraweeView avatar = settings.findViewById(R.id.headPortraitLayout).findViewById(R.id.SimpleDraweeView);
        assertTrue(avatar.getController().toString().contains("uri=" + url + ","));
        // Downloads the uploaded file straight from the server.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(300, uploaded.getWidth());
            assertEquals(300, uploaded.getHeight());
        }
    }

    @Test
    public void theNicknameGenderAndAgeDialogsChangeTheServersProfileAndTheStoredValues() throws Exception {
        AccountFlows f = new AccountFlows();
        f.openMeTab("13700000042");
        f.click(R.id.settingsButton);
        SettingsActivity settings = f.awaitScreen(SettingsActivity.class);
        String uid = f.pref("SP_KEY_USER_ID"), token = f.pref("SP_KEY_USER_TOKEN");

        f.click(R.id.nicknameLayout);
        NicknameDialog nickname = AccountFlows.dialog(NicknameDialog.class);
        ((EditText) nickname.findViewById(R.id.AppCompatEditText)).setText(" 豆豆 ");
        // The nickname was typed with spaces around it; the stored value is expected trimmed.
        nickname.findViewById(R.id.okButton).performClick();
        f.driver.await(() -> "豆豆".equals(f.pref("SP_KEY_USER_NICKNAME")));
        assertEquals("豆豆", text(settings, R.id.nicknameLayout));

        assertEquals("女孩", text(settings, R.id.sexLayout)); // the server's 0 for a new user
        f.click(R.id.sexLayout);
        GenderDialog gender = AccountFlows.dialog(GenderDialog.class);
        gender.findViewById(R.id.sexBoy).performClick();
        // Lets the choice register before it is confirmed.
        f.driver.run(500);
        gender.findViewById(R.id.okButton).performClick();
        f.driver.await(() -> f.prefInt("SP_KEY_SEX") == 1);
        assertEquals("男孩", text(settings, R.id.sexLayout));

        f.click(R.id.ageLayout);
        AgeDialog age = AccountFlows.dialog(AgeDialog.class);
        ((ViewGroup) age.findViewById(R.id.LabelsView)).getChildAt(3).performClick();
        age.findViewById(R.id.okButton).performClick();
        // The fourth label, at index 3, sets age level 4, shown as 6岁.
        f.driver.await(() -> f.prefInt("SP_KEY_AGE_LEVEL") == 4);
        assertEquals("6岁", text(settings, R.id.ageLayout));
        // a choice cancelled is not taken the next time
        f.click(R.id.ageLayout);
        ((ViewGroup) age.findViewById(R.id.LabelsView)).getChildAt(1).performClick();
        // Cancel discards the pick at index 1.
        age.findViewById(R.id.cancelButton).performClick();
        // The test reuses the earlier reference, so the dialog is expected to be the same instance
        // each time it opens.
        f.click(R.id.ageLayout);
        age.findViewById(R.id.okButton).performClick();
        // Confirming without a new pick must keep level 4.
        f.driver.run(1000);
        assertEquals(4, f.prefInt("SP_KEY_AGE_LEVEL"));

        // The server's profile holds all three changes.
        JSONObject profile = AccountFlows.profile(uid, token);
        assertEquals("豆豆", Uri.decode(profile.getString("petName")));
        assertEquals(1, profile.getInt("gender"));
        assertEquals(4, profile.getInt("age"));
    }

    @Test
    public void addressRecommendAndLogout() throws Exception {
        AccountFlows f = new AccountFlows();
        f.openMeTab("13700000043");
        f.click(R.id.settingsButton);
        SettingsActivity settings = f.awaitScreen(SettingsActivity.class);

        f.click(R.id.addressLayout);
        H5WebViewActivity address = f.awaitScreen(H5WebViewActivity.class);
        // The address row opens the web screen with this URL prefix.
        assertTrue(address.getIntent().getStringExtra("url").startsWith("http://www.picturebook.example:80/myhtml/shopMall/html/address.html?"));
        address.finish();
        f.driver.run(500);

        f.click(R.id.recommendLayout);
        f.driver.await(() -> AccountFlows.dialog(ShareDialog.class) != null);
        // Set before the tap, so that the share started next reports completion.
        ShareSDK.completeNextShareForTest();
        AccountFlows.dialog(ShareDialog.class).findViewById(R.id.wechat).performClick();
        f.awaitToast("分享成功");
        // the share code goes back to the server, which rewards the share
        String uid = f.pref("SP_KEY_USER_ID"), token = f.pref("SP_KEY_USER_TOKEN");
        // The server credits the share, and pointNum reaches 10 for this new user.
        f.driver.await(() -> AccountFlows.profile(uid, token).getInt("pointNum") == 10);

        f.click(R.id.logoutButton);
        // Logout leaves only the account screen on the stack and empties the stored login.
        Activity account = f.awaitScreen(AccountMainActivity.class);
        assertEquals(1, f.driver.stack.size());
        assertEquals("", f.pref("SP_KEY_USER_ID"));
        assertEquals("", f.pref("SP_KEY_USER_TOKEN"));
        assertEquals("", f.pref("SP_KEY_USER_NICKNAME"));
    }

    private static String text(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.message)).getText().toString();
    }
}
