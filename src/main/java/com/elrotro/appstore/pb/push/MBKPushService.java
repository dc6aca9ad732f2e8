/*
 * An Android Service that hosts the push SDK by forwarding each lifecycle callback to the
 * GTServiceManager singleton. The service itself keeps no state, and binding is answered entirely
 * by the SDK.
 */
package com.elrotro.appstore.pb.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

/**
 * Push service handed to PushManager.initialize. It hosts the push SDK: every lifecycle call is
 * passed on to GTServiceManager, which delivers the client id to MBKPushIntentService.
 */
public class MBKPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super runs for the platform's bookkeeping, but its result is dropped. The restart mode
        // returned is the one GTServiceManager chooses.
        super.onStartCommand(intent, flags, startId);
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }
}
