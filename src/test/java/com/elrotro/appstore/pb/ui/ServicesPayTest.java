/*
 * Each test signs in, opens the shop page through ServicesWebTest, and starts payment either by
 * handing the WebViewClient the PAY intent URL or by calling the page's JavaScript pay function
 * directly. Results are read from toasts through AppDriver.toast and from the WebView shadow's
 * reload count, which rises by one each time a payment ends unpaid and stays put while one is
 * still pending. The Huawei test edits the package's manifest metadata before the driver starts,
 * so its channel and key are in place when the page asks for its pay types.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.media.MediaTests;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Paying from a page: each pay method makes its order on the stand-in server, then reaches its
 * billing stand-in, which answers unpaid; the failure is told and the page stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesPayTest {

    static final String SHOP = "http://www.shop.example:80/myhtml/shopMall/index.html";
    /**
     * Title and content are URI-encoded so the Chinese text survives the URL; the sheet shows the
     * price divided by 100, so 1990 becomes 19.9元.
     */
    static final String PAY = "intent://com.elrotro.pay?good_id=1&title=" + Uri.encode("绘本年卡") + "&content="
            + Uri.encode("全年畅读") + "&price=1990";

    @Test
    public void paySheetWithAlipay() throws Exception {
        ServicesTests.login("17765430021");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(ServicesWebTest.page(SHOP));
        WebView web = ServicesWebTest.webView(page);
        Activity sheet = openSheet(driver, web);

        assertEquals("绘本年卡", text(sheet, R.id.productNameText));
        assertEquals("全年畅读", text(sheet, R.id.productDescriptionText));
        assertEquals("19.9元", text(sheet, R.id.productPriceText));
        assertEquals("微信支付 ￥ 19.9元", text(sheet, R.id.payButton));
        // WeChat pay is checked by default; tapping the Alipay row unchecks it and relabels the
        // pay button.
        assertTrue(box(sheet, R.id.wxLayout).isChecked());
        sheet.findViewById(R.id.zhifubaoLayout).performClick();
        assertEquals("支付宝支付 ￥ 19.9元", text(sheet, R.id.payButton));
        assertFalse(box(sheet, R.id.wxLayout).isChecked());

        sheet.findViewById(R.id.payButton).performClick();
        // The sheet finishing marks the end of the attempt; the failure toast follows, and the
        // page is reloaded once.
        driver.await(sheet::isFinishing);
        assertEquals("订单支付失败", AppDriver.toast());
        // the page is loaded again, unpaid
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void paySheetWithWechat() throws Exception {
        ServicesTests.login("17765430022");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(ServicesWebTest.page(SHOP));
        WebView web = ServicesWebTest.webView(page);
        Activity sheet = openSheet(driver, web);

        sheet.findViewById(R.id.payButton).performClick();
        // With WeChat not installed, the first tap only toasts.
        driver.await(() -> "未安装微信".equals(AppDriver.toast()));

        // with WeChat on the device the order goes to it; nothing comes back, so nothing is paid
        Bundle wechat = new Bundle();
        wechat.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x22000001);
        // Registers com.tencent.mm with this metadata bundle, so the second tap finds WeChat on
        // the device.
        ServicesTests.install("com.tencent.mm", wechat);
        sheet.findViewById(R.id.payButton).performClick();
        // (MediaTests.await: the driver would take the started activity for itself)
        Intent[] sent = new Intent[1];
        // The lambda stores each polled intent in sent[0], so the one that ends the wait is kept
        // for the checks below.
        MediaTests.await(() -> (sent[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // The prepay id handed to WeChat must be 18 digits, taken from the order made on the
        // server.
        assertTrue(sent[0].getStringExtra("_wxapi_payreq_prepayid").matches("\\d{18}"));
        // WeChat never answers, so the sheet stays open and the page is not reloaded.
        assertFalse(sheet.isFinishing());
        assertEquals(0, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void huaweiBuildPaysThroughHms() throws Exception {
        // The metadata belongs to the app's own package info and is changed before AppDriver
        // starts, so the app sees the huawei channel from its first read.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.elrotro.appstore.pb").applicationInfo.metaData;
        meta.putString("UMENG_CHANNEL", "huawei");
        meta.putString("HUA_WEI_PAY_RSA_KEY_PUBLIC", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
        ServicesTests.login("17765430023");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(ServicesWebTest.page(SHOP));
        WebView web = ServicesWebTest.webView(page);
        // With the huawei channel, the page is offered huaweiPay first, then aliPay.
        assertEquals("[\"huaweiPay\",\"aliPay\"]", ServicesWebTest.js(web, "getPayTypes"));

        // a page may turn Huawei pay off: then the pay sheet opens
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAY + "&isDisableHuaweiPay=true"));
        // With the disable flag the URL is still handled, and the pay sheet is started for result
        // with action com.elrotro.pay.
        assertEquals("com.elrotro.pay", shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // no HMS Core on the device
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAY);
        // Without the HMS package, 200 ms is enough for the connection failure toast, whose text
        // ends in a space that the assertion must match.
        driver.run(200);
        assertEquals("连接华为服务失败！！ ", AppDriver.toast());

        // The package is registered without metadata; the next attempt then ends in the 支付取消
        // toast.
        ServicesTests.install("com.huawei.hwid", null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAY);
        driver.await(() -> "支付取消".equals(AppDriver.toast()));

        // the cashier, when HMS opens one, answers to the page screen; a cancelled payment is a failure
        PayResultInfo cancelled = new PayResultInfo();
        cancelled.setReturnCode(30000);
        HuaweiPay.payForTest(cancelled);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAY);
        IntentForResult[] cashier = new IntentForResult[1];
        // The cashier is started for result from the page with request code 4001; feeding its
        // intent back with RESULT_OK makes the page read the cancelled result, toast 取消支付 and
        // reload once.
        driver.await(() -> (cashier[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        assertEquals(4001, cashier[0].requestCode);
        shadowOf(page).receiveResult(cashier[0].intent, Activity.RESULT_OK, cashier[0].intent);
        assertEquals("取消支付", AppDriver.toast());
        driver.await(() -> shadowOf(web).getReloadInvocations() == 1);
    }

    @Test
    public void ordersThePageFetched() throws Exception {
        String[] user = ServicesTests.login("17765430024");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(ServicesWebTest.page(SHOP));
        WebView web = ServicesWebTest.webView(page);

        // The arguments are the pay method, the order JSON from order() and the goods id, which is
        // kept in preferences under SP_CURRENT_PAY_GOODS_ID.
        ServicesWebTest.js(web, "pay", "aliPay", order(user, "0"), "2");
        driver.await(() -> shadowOf(web).getReloadInvocations() == 1);
        assertEquals("订单支付失败", AppDriver.toast());
        assertEquals("2", MkbPreferences.getString(driver.app, "SP_CURRENT_PAY_GOODS_ID"));

        // nearmePay has no configuration, so it toasts 支付未配置 and reloads the page a second time.
        ServicesWebTest.js(web, "pay", "nearmePay", order(user, "3"), "2");
        driver.await(() -> shadowOf(web).getReloadInvocations() == 2);
        assertEquals("支付未配置", AppDriver.toast());

        ServicesWebTest.js(web, "pay", "wxPay", order(user, "1"), "2");
        // The toast is read right after the call with no await, and the reload count stays at 2,
        // so this path neither waits nor reloads.
        assertEquals("未安装微信", AppDriver.toast());
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    /** An order as the page makes it on the server and hands to pay(). */
    static String order(String[] user, String channel) throws Exception {
        // Channels "0", "3" and "1" go with aliPay, nearmePay and wxPay above; the whole JSON
        // response is returned as a string.
        return AppDriver.post("orderAction_createOrder.do", "channel", channel, "kernelId", "2",
                "uid", user[0], "token", user[1]).toString();
    }

    static Activity openSheet(AppDriver driver, WebView web) {
        // The client must consume the URL (return true), and the driver's current activity must
        // then be PayActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAY));
        Activity sheet = driver.current();
        assertTrue(sheet instanceof PayActivity);
        return sheet;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CheckBox box(Activity activity, int row) {
        // The check box is the second child of the row's FrameLayout; a different row layout
        // breaks this cast.
        return (CheckBox) ((FrameLayout) activity.findViewById(row)).getChildAt(1);
    }
}
