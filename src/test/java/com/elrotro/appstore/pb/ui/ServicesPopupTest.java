/*
 * Signs a user in, starts the main screen and waits for the popup ad dialog to appear. It then
 * checks that the dialog window's size follows the image's shape. Last, it checks that tapping the
 * image closes the dialog and opens the page screen with the user's session and the common
 * parameters in its URL.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.view.AdPopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's popup ad: PopupManager fetches the server's popup (open mode 4) and its image,
 * AdPopupDialog shows it, and a tap opens its page in the app's page screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the image into a bitmap it reuses: real graphics
public class ServicesPopupTest {

    @Test
    public void popupShowsAndOpensItsPage() throws Exception {
        String[] user = ServicesTests.login("17765430041");
        AppDriver driver = new AppDriver();
        driver.start(new Intent(driver.app, MainActivity.class));
        // The popup comes only after the popup and its image are fetched, so the driver keeps
        // running until the latest dialog is a showing AdPopupDialog instead of asserting at once.
        driver.await(() -> ShadowDialog.getLatestDialog() instanceof AdPopupDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        // sized to the pre-loaded image's shape (the server's popup.png)
        WindowManager.LayoutParams size = popup.getWindow().getAttributes();
        assertTrue(size.width > 0);
        // The height must be the width times 320 over 240 in integer arithmetic: a width of 600
        // must give a height of 800.
        assertEquals(size.width * 320 / 240, size.height);

        popup.findViewById(R.id.SimpleDraweeView).performClick();
        assertFalse(popup.isShowing());
        Activity page = driver.current();
        assertTrue(page instanceof H5WebViewActivity);
        String url = shadowOf(ServicesWebTest.webView(page)).getLastLoadedUrl();
        // The URL doubles as the assertion message so a mismatch prints it; only the prefix is
        // checked, so anything appended after the common parameters passes.
        assertTrue(url, url.startsWith(TestMBKApplication.server.baseUrl() + "media/page.html?uid=" + user[0] + "&token=" + user[1] + ServicesWebTest.COMMON));
    }
}
