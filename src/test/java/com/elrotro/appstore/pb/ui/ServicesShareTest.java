package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.view.ShareDialog;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing through the ShareSDK stand-in: its error and cancel are told; a share that succeeds (a
 * test's own call on the stand-in) is reported to the server by ThumbsUpJob.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesShareTest {

    @Test
    public void recommendTheAppFromSettings() throws Exception {
        String[] user = ServicesTests.login("17765430031");
        AppDriver driver = new AppDriver();
        Activity settings = driver.start(new Intent(driver.app, SettingsActivity.class));

        // No package with WeChat's name is installed yet, so this share ends in the not-installed
        // error toast.
        share(driver, settings.findViewById(R.id.recommendLayout), R.id.wechat);
        driver.await(() -> "分享失败：Wechat客户端未安装".equals(AppDriver.toast()));

        ServicesTests.install("com.tencent.mm", null);
        share(driver, settings.findViewById(R.id.recommendLayout), R.id.wechatmoments);
        driver.await(() -> "取消分享".equals(AppDriver.toast()));
        // After the failed and the cancelled share the user still has zero points: neither outcome
        // reports anything to the server.
        assertEquals(0, AppDriver.post("userAction_findUserByUserId.do", "uid", user[0], "token", user[1]).getJSONObject("info").getInt("pointNum"));

        // Arms the next share to succeed, so it must come before the row is tapped.
        ShareSDK.completeNextShareForTest();
        share(driver, settings.findViewById(R.id.recommendLayout), R.id.wechat);
        // The points are polled rather than asserted once, because the report reaches the server
        // in the background after the success toast; 10 is the reward expected for one share.
        driver.await(() -> "分享成功".equals(AppDriver.toast()));
        // ThumbsUpJob reports the share code; the server rewards the share
        driver.await(() -> AppDriver.post("userAction_findUserByUserId.do", "uid", user[0], "token", user[1])
                .getJSONObject("info").getInt("pointNum") == 10);
    }

    @Test
    public void shareFromPage() throws Exception {
        ServicesTests.login("17765430032");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(ServicesWebTest.page(ServicesPayTest.SHOP));
        WebView web = ServicesWebTest.webView(page);
        String link = "intent://com.elrotro.share?shareType=1&title=" + Uri.encode("一起读绘本") + "&content=" + Uri.encode("送你一本")
                + "&image=" + Uri.encode("http://www.shop.example/a.png") + "&shareUrl="
                + Uri.encode("http://www.shop.example/act.html?uid=1&orderId=9") + "&activityId=3&orderId=9";

        // A true result means the client handled the share link itself and opened the sheet,
        // rather than letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        pick(driver, R.id.wechat);
        // The page is told shareComplete(0) as soon as a platform is picked, before the result is
        // known; the failure then follows as shareComplete(2).
        assertEquals("shareComplete(0)", shadowOf(web).getLastEvaluatedJavascript());
        driver.await(() -> "分享失敗：Wechat客户端未安装".equals(AppDriver.toast()));
        assertEquals("shareComplete(2)", shadowOf(web).getLastEvaluatedJavascript());

        ShareSDK.completeNextShareForTest();
        // The link is handed over again to open a fresh sheet; the return value was already
        // checked above.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        pick(driver, R.id.wechatmoments);
        driver.await(() -> "分享成功！".equals(AppDriver.toast()));
        assertEquals("shareComplete(0)", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** Taps the share row, waits for the share code and the share sheet, and picks a platform. */
    static void share(AppDriver driver, android.view.View row, int platform) throws Exception {
        row.performClick();
        // Waiting for a showing ShareDialog keeps pick from finding a dialog left over from an
        // earlier share.
        driver.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        pick(driver, platform);
    }

    static void pick(AppDriver driver, int platform) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // pick expects the sheet to be on show already; when the sheet opens at once, as from the
        // page link, callers call pick directly.
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(platform).performClick();
    }
}
