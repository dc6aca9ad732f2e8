/*
 * Each test starts a screen through AppDriver and finds the WebView inside its H5WebViewFragment.
 * It then calls what the fragment registered: the WebViewClient, the download listener and the
 * nativeAndroid JavaScript interface. Assertions read what the shadow WebView recorded, such as
 * the last loaded URL, reload and go-back counts and the last evaluated script, as well as the
 * activities that were started. The helpers at the end build page intents, fake resource requests
 * and a pull gesture, and reach bridge methods by reflection.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewFragment;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web pages: the shop tab and H5WebViewActivity load their page with the common parameters, and
 * the page's links, schemes and JavaScript bridge reach the app. Robolectric runs no page: the test
 * plays the WebView's part, calling what the fragment handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesWebTest {

    /**
     * Appended after uid and token on every page URL; its leading ampersand lets it follow the
     * token directly.
     */
    static final String COMMON = "&client_version=1&channel=elrotro&isShow=0&package_name=com.elrotro.appstore.pb";

    @Test
    public void shopTabAndPageScreen() throws Exception {
        String[] user = ServicesTests.login("17765430011");
        AppDriver driver = new AppDriver();
        Activity main = driver.start(new Intent(driver.app, MainActivity.class));
        WebView shop = webView(main);
        String params = "uid=" + user[0] + "&token=" + user[1] + COMMON;
        // Exact equality: the shop tab's query must be only uid, token and COMMON, in this order.
        assertEquals("http://www.shop.example:80/myhtml/shopMall/index.html?" + params, shadowOf(shop).getLastLoadedUrl());

        // any link on the shop tab opens in its own page screen
        assertTrue(shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, "http://www.shop.example:80/goods.html?id=1"));
        Activity page = driver.current();
        assertTrue(page instanceof H5WebViewActivity);
        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        // The link already has a query (id=1), so the parameters are joined with an ampersand;
        // startsWith allows anything added after them.
        assertTrue(url, url.startsWith("http://www.shop.example:80/goods.html?id=1&" + params));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the page's title goes to the toolbar
        client.onPageStarted(web, url, null);
        // onPageStarted comes first, as in a real load; the toolbar text must then equal whatever
        // title the WebView reports.
        client.onPageFinished(web, url);
        assertEquals(web.getTitle(), ((TextView) page.findViewById(R.id.title)).getText().toString());

        // pulling the page down reloads it
        pull(page.findViewById(R.id.RecyclerRefreshLayout));
        // The refresh is handled after a delay, so 500 ms of looper time run before the first
        // reload is counted.
        driver.run(500);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a failed image or script leaves the page on show; a failed page shows the error view, tapping it reloads
        View error = page.findViewById(R.id.online_error_btn_retry);
        client.onReceivedError(web, request(false), null);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only a failure of the main frame swaps the views: the WebView is hidden and the retry
        // view shown.
        client.onReceivedError(web, request(true), null);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Tapping retry is the second reload, after the one from the pull.
        error.performClick();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        // The next page start hides the error view again.
        client.onPageStarted(web, url, null);
        assertEquals(View.GONE, error.getVisibility());

        // back goes back in the page's history first, then closes the screen
        shadowOf(web).pushEntryToHistory(url);
        // With two entries in its history the WebView can go back, so the first back goes back in
        // the page; after that there is nothing earlier, so the second back finishes the screen.
        shadowOf(web).pushEntryToHistory("http://www.shop.example:80/cart.html");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeCalls() throws Exception {
        String[] user = ServicesTests.login("17765430012");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(page("http://www.shop.example:80/myhtml/shopMall/index.html"));
        WebView web = webView(page);

        // login state and the page's own values
        assertEquals(user[0], js(web, "getValue", "user", "uid"));
        assertEquals(user[1], js(web, "getValue", "user", "token"));
        assertEquals("17765430012", js(web, "getValue", "user", "phone"));
        // putValue answers the string "true" or "false", which is what the page receives.
        assertEquals("true", js(web, "putValue", "web", "cart", "3"));
        assertEquals("3", js(web, "getValue", "web", "cart"));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", js(web, "getValue", "web", "none"));
        // a link to another site, in the same WebView, reads and writes none of them
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Only onPageStarted is called, and that is enough for the bridge to see the new address:
        // on another site, reads come back empty and writes are refused. Back on the shop site,
        // the earlier value is visible again.
        client.onPageStarted(web, "http://www.elsewhere.example/", null);
        assertEquals("", js(web, "getValue", "user", "token"));
        assertEquals("false", js(web, "putValue", "web", "cart", "4"));
        client.onPageStarted(web, "http://www.shop.example:80/myhtml/shopMall/cart.html", null);
        assertEquals("3", js(web, "getValue", "web", "cart"));
        // getBuildConfig reads a field by name; an unknown name gives an empty string instead of
        // an error.
        assertEquals("com.elrotro.appstore.pb", js(web, "getBuildConfig", "APPLICATION_ID"));
        assertEquals("", js(web, "getBuildConfig", "NO_SUCH_FIELD"));
        assertEquals("", js(web, "getDeviceInfo", "SERIAL"));
        // The folder calls return absolute paths from the application's own Context methods,
        // passing the given database or folder name through.
        assertEquals(driver.app.getFilesDir().getAbsolutePath(), js(web, "getFilesDir"));
        assertEquals(driver.app.getCacheDir().getAbsolutePath(), js(web, "getCacheDir"));
        assertEquals(driver.app.getDatabasePath("page.db").getAbsolutePath(), js(web, "getDatabasePath", "page.db"));
        assertEquals(driver.app.getExternalFilesDir("Page").getAbsolutePath(), js(web, "getExternalFilesDir", "Page"));
        // this build pays with the Alipay stand-in only: no Huawei channel, and the WeChat class
        // name the code looks for is not there
        assertEquals("[\"aliPay\"]", js(web, "getPayTypes"));

        // the app's screens
        View toolbar = page.findViewById(R.id.toolbar);
        // The toolbar calls take effect at once; no looper run is needed before the visibility
        // checks.
        js(web, "hideToolbar");
        assertEquals(View.GONE, toolbar.getVisibility());
        js(web, "showToolbar");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // MoreActivity opens on top; finishing it leaves the page on top again for the next call.
        js(web, "launcherMore");
        assertTrue(driver.current() instanceof MoreActivity);
        driver.current().finish();
        // login with a page name finishes this page screen.
        js(web, "login", "index.html");
        assertTrue(page.isFinishing());

        // A second page screen is started because the first is finishing. logout clears the stored
        // token, opens AccountMainActivity and shows its message as a toast.
        Activity other = driver.start(page("http://www.shop.example:80/myhtml/shopMall/index.html"));
        js(webView(other), "logout", "登录已失效");
        assertEquals("", MkbPreferences.getString(driver.app, "SP_KEY_USER_TOKEN"));
        assertTrue(driver.current() instanceof AccountMainActivity);
        assertEquals("登录已失效", AppDriver.toast());
    }

    @Test
    public void pageSchemes() throws Exception {
        ServicesTests.login("17765430013");
        AppDriver driver = new AppDriver();
        Activity page = driver.start(page("http://www.shop.example:80/myhtml/shopMall/index.html"));
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link within the page's site is left to the WebView (false) and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.shop.example:80/next.html"));
        assertNull(shadowOf(driver.app).getNextStartedActivity());

        // A tel: link becomes an ACTION_VIEW intent with the same URI; no call is placed.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        Intent dial = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());

        // Other app schemes are started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        Intent wechat = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/business/?t=1"), wechat.getData());
        assertTrue((wechat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://webView?url=" + Uri.encode("http://www.elrotro.example/a?b=1")));
        Intent browser = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.elrotro.example/a?b=1"), browser.getData());

        // any other intent:// host is an action to start, its parameters the extras
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://com.elrotro.appstore.pb.action.more?from=page&empty="));
        Intent action = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("com.elrotro.appstore.pb.action.more", action.getAction());
        assertEquals("com.elrotro.appstore.pb", action.getPackage());
        assertEquals("page", action.getStringExtra("from"));
        assertFalse(action.hasExtra("empty"));

        // a download goes to the app that opens its link
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.shop.example:80/a.pdf", "", "", "application/pdf", 1);
        // Of the listener's arguments (URL, user agent, content disposition, MIME type, length),
        // only the URL becomes the started intent's data.
        assertEquals(Uri.parse("http://www.shop.example:80/a.pdf"), shadowOf(driver.app).getNextStartedActivity().getData());

        // back: with no page history the page reloads
        assertTrue(client.shouldOverrideUrlLoading(web, "back:"));
        // The count is 1 because nothing earlier in this test reloaded the page.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void landscapePageKeepsItsUrl() throws Exception {
        ServicesTests.login("17765430014");
        AppDriver driver = new AppDriver();
        // The same URL is built here and put in the intent, so equality after recreation shows the
        // extra survived unchanged.
        String url = DeviceInfo.appendCommonParams("http://www.picturebook.example:80/book.html?id=101");
        // as H5WebViewActivity.startLandscape sends it
        Intent landscape = new Intent("com.elrotro.appstore.H5WebViewActivityLandscape").setPackage("com.elrotro.appstore.pb").putExtra("url", url);
        // The intent names only an action, so the package manager resolves it to the activity
        // declaring it, and that component is set before AppDriver starts it.
        Activity page = driver.start(landscape.setComponent(landscape.resolveActivity(driver.app.getPackageManager())));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // turning to landscape makes Android create the screen again, from its saved state
        page = driver.stack.get(driver.stack.size() - 1).recreate().get();
        // The last fragment is taken as the page on show; its WebView must have loaded exactly the
        // original URL.
        List<Fragment> pages = ((FragmentActivity) page).getSupportFragmentManager().getFragments();
        WebView shown = pages.get(pages.size() - 1).getView().findViewById(R.id.WebView);
        assertEquals(url, shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void pictureBookReaderHidesTheBars() throws Exception {
        ServicesTests.login("17765430015");
        AppDriver driver = new AppDriver();
        Activity reader = driver.start(new Intent(driver.app, PictureBookPlayActivity.class)
                .putExtra("url", DeviceInfo.appendCommonParams("http://www.picturebook.example:80/book.html?id=101")));
        // Only the two bars' bits are masked out, so other system UI flags may also be set.
        int flags = reader.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    /** A load of the page itself or of one of its parts, as the WebView hands it to onReceivedError. */
    static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy implements the interface: isForMainFrame returns the given flag, and
        // every other method returns null, so only isForMainFrame may be relied on.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /** H5WebViewActivity as its start() sends it. */
    static Intent page(String url) {
        // The URL gets the common parameters before it is put as the extra.
        return new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class)
                .putExtra("url", DeviceInfo.appendCommonParams(url)).putExtra("isEnableRefresh", true);
    }

    static WebView webView(Activity activity) {
        // The first H5WebViewFragment found is used; a screen without one fails the test.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof H5WebViewFragment) return f.getView().findViewById(R.id.WebView);
        }
        throw new AssertionError("no web page in " + activity);
    }

    /** A finger pulling the view down from its top and letting go. */
    static void pull(View view) {
        // All events share one down time, t; each event's time is t plus its y in milliseconds, so
        // the whole gesture spans 700 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves go from y=60 to y=630 in steps of 30, twenty moves in all; with the up at 650 the
        // finger travels 600 pixels from the down point at y=50.
        for (int y = 60; y <= 650; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    /** The page calling window.nativeAndroid.<name>(args): only @JavascriptInterface methods are reachable. */
    static Object js(WebView web, String name, Object... args) throws Exception {
        // The object the fragment registered under the name nativeAndroid.
        Object bridge = shadowOf(web).getJavascriptInterface("nativeAndroid");
        // getDeclaredMethods sees only methods declared on the bridge's own class, not inherited
        // ones. Matching is by name and argument count, so two overloads with the same count would
        // be picked in reflection order.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // The Java result is returned as is, for example a String, not as the page's
                // script would see it.
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge call " + name);
    }
}
