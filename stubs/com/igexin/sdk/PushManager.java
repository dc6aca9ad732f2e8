package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Getui's PushManager (com.igexin.sdk.PushManager), which the registry does not serve.
 * There is no push server here. initialize starts the app's push service; once that service runs
 * (GTServiceManager.onCreate), it hands this device's client id to the registered intent service
 * by startService. The client id is made once and kept in the prefs file "getui_sdk". setTag checks
 * its input and keeps the tags there, answering with Getui's result codes.
 */
public class PushManager {

    static final String EXTRA_ACTION = "action";
    static final String EXTRA_CLIENT_ID = "clientid";
    static final int ACTION_CLIENT_ID = 10002;

    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_sdk";
    private static final String KEY_CLIENT_ID = "cid";
    private static final String KEY_INTENT_SERVICE = "intent_service";
    private static final String KEY_TAGS = "tags";
    private static final int MAX_TAGS = 200;
    private static final long MIN_TAG_INTERVAL_MS = 1000;

    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<?> intentService;
    private boolean serviceRunning;
    private long lastSetTagTime = -1;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        attach(context);
        try {
            this.context.startService(new Intent(this.context, userServiceClass));
        } catch (RuntimeException e) {
            Log.w(TAG, "push service not started", e);
        }
    }

    public synchronized <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> intentServiceClass) {
        attach(context);
        intentService = intentServiceClass;
        prefs().edit().putString(KEY_INTENT_SERVICE, intentServiceClass.getName()).apply();
        if (serviceRunning) {
            deliverClientId();
        }
    }

    /**
     * 0 = set; 20001 more than 200 tags; 20002 less than 1 s after the last call; 20003 a tag
     * given twice; 20004 not initialized; 20006 no tag or an empty one; 20008 no client id yet.
     */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        if (this.context == null || context == null || context.getApplicationContext() != this.context) {
            return 20004;
        }
        if (TextUtils.isEmpty(prefs().getString(KEY_CLIENT_ID, null))) {
            return 20008;
        }
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        if (tags.length > MAX_TAGS) {
            return 20001;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.getName())) {
                return 20006;
            }
            if (!names.add(tag.getName())) {
                return 20003;
            }
        }
        long now = SystemClock.elapsedRealtime();
        if (lastSetTagTime >= 0 && now >= lastSetTagTime && now - lastSetTagTime < MIN_TAG_INTERVAL_MS) {
            return 20002;
        }
        lastSetTagTime = now;
        prefs().edit().putStringSet(KEY_TAGS, names).apply();
        return 0;
    }

    /**
     * Called by GTServiceManager when the push service is created.
     */
    synchronized void onServiceCreated(Context context) {
        attach(context);
        serviceRunning = true;
        deliverClientId();
    }

    synchronized void onServiceDestroyed() {
        serviceRunning = false;
    }

    /**
     * The state belongs to one application (one process); a new one starts it afresh.
     */
    private void attach(Context context) {
        Context app = context.getApplicationContext();
        if (app != this.context) {
            this.context = app;
            intentService = null;
            serviceRunning = false;
            lastSetTagTime = -1;
        }
    }

    private void deliverClientId() {
        Class<?> target = intentService;
        if (target == null) {
            String name = prefs().getString(KEY_INTENT_SERVICE, null);
            if (name == null) {
                return;
            }
            try {
                target = Class.forName(name);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "intent service not found: " + name);
                return;
            }
        }
        Intent intent = new Intent(context, target);
        intent.putExtra(EXTRA_ACTION, ACTION_CLIENT_ID);
        intent.putExtra(EXTRA_CLIENT_ID, clientId());
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "client id not delivered", e);
        }
    }

    private String clientId() {
        String cid = prefs().getString(KEY_CLIENT_ID, null);
        if (TextUtils.isEmpty(cid)) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        return cid;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
