package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Getui's GTServiceManager (com.igexin.sdk.GTServiceManager), which the registry does
 * not serve. The app's push service passes its lifecycle here. When the service is created, the
 * push connection is up and PushManager hands the client id to the registered intent service.
 */
public class GTServiceManager {

    private static final GTServiceManager instance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return instance;
    }

    public void onCreate(Context context) {
        PushManager.getInstance().onServiceCreated(context);
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        PushManager.getInstance().onServiceDestroyed();
    }
}
