package com.elrotro.appstore.pb.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.elrotro.media.MediaTests;
import com.elrotro.media.player.RemotePlaybackService;

import org.robolectric.Robolectric;

import standin.server.StandInServer;

/**
 * Robolectric uses this in place of the manifest's MBKApplication (its "Test" + name rule). Before the
 * app's own onCreate it plays Android's part: the stand-in server on this machine behind the
 * {@code mbk.server} setting, a native library folder, and RemotePlaybackService created and handed to
 * bindService.
 */
public class TestMBKApplication extends MBKApplication {
    public static StandInServer server;

    @Override public void onCreate() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("mbk.server", server.baseUrl());
        }
        try {
            MediaTests.reset(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, RemotePlaybackService.class),
                service.onBind(new Intent(this, RemotePlaybackService.class)));
        super.onCreate();
    }
}
