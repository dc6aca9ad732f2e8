/*
 * Resets the process-wide state that all Robolectric tests share in one JVM, then runs the app's
 * own start and swaps in a Fresco that keeps image bytes on the heap. The order matters. The
 * server property and the cleared singletons must be in place before beforeStart and
 * super.onCreate read them, and Fresco must be initialized after the app's setup so that this
 * configuration is the one left in place.
 */
package com.elrotro.appstore.pb.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.elrotro.appstore.pb.ui.SplashFragment;
import com.elrotro.appstore.pb.util.SplashCache;
import com.elrotro.media.MediaTests;
import com.elrotro.media.player.RemotePlaybackService;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

import org.robolectric.Robolectric;

import standin.server.StandInServer;

/**
 * Robolectric uses this in place of the manifest's MBKApplication (its "Test" + name rule). Before the
 * app's own onCreate it plays Android's part: the stand-in server on this machine behind the
 * {@code mbk.server} setting, a native library folder, and RemotePlaybackService created and handed to
 * bindService.
 */
public class TestMBKApplication extends MBKApplication {
    /**
     * Static, so every application object of this class reuses one running server; tests read it
     * for sign-ups and sent codes.
     */
    public static StandInServer server;

    @Override public void onCreate() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("mbk.server", server.baseUrl());
        }
        try {
            MediaTests.reset(this);
        } catch (Exception e) {
            // onCreate can't throw checked exceptions, so a failed reset stops start-up as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        RemotePlaybackService service = Robolectric.setupService(RemotePlaybackService.class);
        // The service's own binder; the wrapper below forwards every transaction to it.
        final android.os.IBinder binder = service.onBind(new Intent(this, RemotePlaybackService.class));
        // The manifest runs the service in its own process (:remote): calls and lessons cross as parcels.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, RemotePlaybackService.class),
                new android.os.Binder() {
                    // A plain Binder has no local interface attached, so an interface lookup on it
                    // finds none, and callers marshal through transact as they would across
                    // processes.
                    @Override protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                            throws android.os.RemoteException {
                        return binder.transact(code, data, reply, flags);
                    }
                });
        // A new process: the launch singletons start empty, as on a device.
        try {
            java.lang.reflect.Field splashCache = SplashCache.class.getDeclaredField("instance");
            splashCache.setAccessible(true);
            splashCache.set(null, null);
            // the job queue, whose jobs read the preferences of the application it was made with
            java.lang.reflect.Field jobs = com.elrotro.appstore.pb.util.TaskExecutor.class.getDeclaredField("instance");
            jobs.setAccessible(true);
            // Stopped before the reference is dropped; once the field is nulled, nothing here
            // could reach that queue to stop it.
            if (jobs.get(null) != null) ((com.elrotro.appstore.pb.util.TaskExecutor) jobs.get(null)).stop();
            jobs.set(null, null);
            // the popup manager, whose listeners (main screens of earlier tests) would take its popup
            java.lang.reflect.Field popups = com.elrotro.appstore.pb.util.PopupManager.class.getDeclaredField("instance");
            popups.setAccessible(true);
            popups.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A static flag outlives a test in the shared JVM, so each start resets it to false.
        SplashFragment.resumed = false;
        // a process's crash handler: the sandboxes of one JVM would otherwise chain their AppInitializers
        Thread.setDefaultUncaughtExceptionHandler(null);
        // and its log adapters: each start adds one to the logger's static list
        com.orhanobut.logger.Logger.clearLogAdapters();
        com.elrotro.appstore.pb.view.CodeButton.lastSendTime = 0; // the verification code's 60 s wait
        // Runs once the server, resets and handlers are in place, but before the app's own start
        // reads stored state.
        beforeStart();
        super.onCreate();
        // Fresco again, as the app set it up but keeping image bytes on the Java heap: its native
        // memory chunks need libimagepipeline.so, which a device has and this host hasn't.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setPoolFactory(new PoolFactory(PoolConfig.newBuilder().build()) {
            private PooledByteBufferFactory heap;

            @Override public synchronized PooledByteBufferFactory getPooledByteBufferFactory() {
                // Built on the first request and reused afterwards; synchronized so that
                // concurrent first requests still get a single factory.
                if (heap == null) heap = new HeapByteBufferFactory(getPooledByteStreams());
                return heap;
            }
        }).build());
    }

    /** A test's own: what an earlier run left on the device, set before the app starts (server running). */
    protected void beforeStart() {
    }
}
