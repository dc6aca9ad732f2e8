/*
 * Plays Android's part in starting services by hand. The test pulls the start intents the
 * application queued, builds each service with Robolectric, and checks the tags the push SDK saved
 * and the log line it wrote. The second test makes a package named like WeChat's look installed,
 * sends WeChat's refresh broadcast, and looks for the register broadcast the app answers with.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrotro.appstore.pb.push.MBKPushIntentService;
import com.elrotro.appstore.pb.push.MBKPushService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Services the app starts: Getui's push (client id, then tags) and the WeChat app registration. */
@RunWith(RobolectricTestRunner.class)
public class ServicesPushTest {

    @Test
    public void pushClientIdTagsTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // MBKApplication started the push service; Android creates it
        Intent push = started(app, MBKPushService.class);
        // Robolectric only records startService; creating the service and running onStartCommand
        // here is what runs it, and that run queues the intent service start read next.
        Robolectric.buildService(MBKPushService.class, push).create().startCommand(0, 1);
        // the push SDK hands the client id to the app's intent service
        Intent clientId = started(app, MBKPushIntentService.class);
        Robolectric.buildService(MBKPushIntentService.class, clientId).create().startCommand(0, 1);

        // The tags are read back from the SDK's private preferences; comparing sets ignores their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("xiaomi", "release", "1.0.1.180726")),
                app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE).getStringSet("tags", null));
        assertTrue(ShadowLog.getLogsForTag("Tracking").get(0).msg.equals("设置标签成功"));
    }

    static Intent started(Application app, Class<?> service) {
        Intent next;
        // Start intents for other services are consumed and dropped while searching, so a later
        // search on the same queue sees only starts after the match.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(service.getName())) return next;
        }
        throw new AssertionError(service + " was not started");
    }

    @Test
    public void wechatRefreshRegistersTheAppId() {
        Application app = RuntimeEnvironment.getApplication();
        ServicesTests.install("com.tencent.mm", null);
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the refresh broadcast to the app's receiver, which sends
        // its own broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = null;
        // The last matching broadcast wins; if none was sent, register stays null and the next
        // line fails with a NullPointerException rather than an assertion message.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) register = sent;
        }
        assertEquals("com.tencent.mm", register.getPackage());
        assertEquals("weixin://registerapp?appid=wx_app_id_placeholder", register.getStringExtra("_mmessage_content"));
    }
}
