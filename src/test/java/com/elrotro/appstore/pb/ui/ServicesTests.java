package com.elrotro.appstore.pb.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.media.MediaTests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the Services tests share: a signed-in user, the stand-in server reached as a page or the
 * server's own records would be, the app's toasts, and apps installed on the device.
 */
final class ServicesTests {

    /** Signs a new user up on the stand-in server and stores the session as the login screens do. */
    static String[] login(String phone) throws Exception {
        String[] user = MediaTests.signUp(TestMBKApplication.server, phone);
        Application app = RuntimeEnvironment.getApplication();
        MkbPreferences.putString(app, "SP_KEY_USER_ID", user[0]);
        MkbPreferences.putString(app, "SP_KEY_USER_TOKEN", user[1]);
        MkbPreferences.putString(app, "SP_KEY_USER_PHONE", phone);
        return user;
    }

    /** A form post to the stand-in server's myt_market/ calls, as the app's pages make them. */
    static JSONObject post(String call, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(TestMBKApplication.server.baseUrl() + "myt_market/" + call)
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The texts of the toasts the app showed (ToastUtils' own layout), oldest first. */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(String.valueOf(((TextView) toast.getView().findViewById(R.id.content)).getText()));
        }
        return out;
    }

    static String lastToast() {
        List<String> all = toasts();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Installs another app on the device, with the meta-data it declares. */
    static void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private ServicesTests() {
    }
}
