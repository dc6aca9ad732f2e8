/*
 * An Application subclass that sets up libraries at process start, tracks the most recently
 * created activity, and reacts to preference changes tied to the signed-in user. onCreate
 * publishes the static instance, then, in the main process only, starts the SDKs, queues crash-log
 * uploads and restores the cached purchase list into the download manager and the playback queue.
 * The preference listener refreshes profile fields when a token is saved and clears the local
 * track table when a different user id is saved. logout removes the stored user keys, restarts at
 * AccountMainActivity in a fresh task and stops playback.
 */
package com.elrotro.appstore.pb.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.mob.MobSDK;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.jobs.CrashLogUploadJob;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.PurchaseResponse;
import com.elrotro.appstore.pb.model.UpdateResponse;
import com.elrotro.appstore.pb.push.MBKPushIntentService;
import com.elrotro.appstore.pb.push.MBKPushService;
import com.elrotro.appstore.pb.ui.AccountMainActivity;
import com.elrotro.appstore.pb.ui.PlayListFragment2;
import com.elrotro.appstore.pb.util.AppInitializer;
import com.elrotro.appstore.pb.util.CacheUtils;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.SplashCache;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;
import com.elrotro.network.PaySdk;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MBKApplication extends android.support.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks,SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A global access point used by activities, fragments and jobs. It is null until onCreate
     * runs.
     */
    public static MBKApplication instance;

    /**
     * Holds the most recently created activity, not necessarily the one in front. logout uses it
     * to start the next screen.
     */
    private Activity currentActivity;

    @Override public void onCreate() {
        super.onCreate();
        // Set before anything else because later calls, such as
        // PlaybackServiceClient.getInstance(instance) and cacheUserDetails, read it.
        instance = this;
        initLogger();
        com.squareup.leakcanary.LeakCanary.install(this);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        registerActivityLifecycleCallbacks(this);
        // 仅在主进程中初始化
        if (DeviceInfo.getCurrentProcessName(this).equals("com.elrotro.appstore.pb")){
            MobSDK.init(this);
            HMSAgent.init(this);
            PlaybackServiceClient.getInstance(instance);
            TaskExecutor.getInstance(this);
            // Registers this object so that onSharedPreferenceChanged runs when MkbPreferences
            // values change.
            MkbPreferences.registerListener(getApplicationContext(), this);
            PaySdk.getInstance(getApplicationContext());
            PlaybackServiceClient.getInstance(instance);
            PushManager.getInstance().initialize(this.getApplicationContext(), MBKPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MBKPushIntentService.class);

            SplashCache.getInstance(this).fetchSplash();
            AppInitializer.getInstance().init(getApplicationContext());
            // Queues one CrashLogUploadJob for each file in the external "Crash" folder whose name
            // contains "crash". Any exception, including a null folder when getExternalFilesDir
            // returns null, is swallowed and startup continues.
            try {
                File dir = getExternalFilesDir("Crash");
                if (dir.exists() && dir.isDirectory()) {
                    File[] crashLogs = dir.listFiles();
                    if (crashLogs != null && crashLogs.length > 0) {
                        for (File crashLog : crashLogs) {
                            if (crashLog.getName().contains("crash")) {
                                CrashLogUploadJob crashLogUploadJob = new CrashLogUploadJob(crashLog.getAbsolutePath());
                                TaskExecutor.getInstance(this).addJobInBackground(crashLogUploadJob);
                            }
                        }
                    }
                }
            }catch (Exception e){

            }
            cacheUserDetails();
        }
    }


    /**
     *  从缓存读取课程详情,加入下载列表和播放队列.
     */
    private void cacheUserDetails() {
        // The cache read runs on AsyncTask's shared pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                try {
                    // The cache key is the stored user id plus "#details#7". For example, user id
                    // "42" gives "42#details#7".
                    PurchaseResponse purchaseResponse = CacheUtils.readCache(MkbPreferences.getString(instance,"SP_KEY_USER_ID")+"#details#7", PurchaseResponse.class);
                    // Only a result of 1 is used. Because addTracks and updateQueue run after the
                    // whole loop, a failure on any item adds nothing to either.
                    if (1 == purchaseResponse.getResult()) {
                        try {
                            List<Lesson> lessons = new ArrayList<>(purchaseResponse.getInfo().getPageContent().size());
                            for (ContentItem contentItem : purchaseResponse.getInfo().getPageContent()) {
                                Lesson track = new Lesson();
                                PlayListFragment2.fillFromBookItem(track, contentItem);
                                lessons.add(track);
                            }
                            DownloadManager2.getInstance(instance).addTracks(lessons);
                            // Playback queue position starts at index 0.
                            PlaybackServiceClient.getInstance(instance).updateQueue(lessons, 0);
                        } catch (Exception ignored) {
                            //ignore
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static void initLogger() {
        // Shows thread info and five method frames under the tag "MBK". isLoggable returns true,
        // so every priority is logged.
        com.orhanobut.logger.PrettyFormatStrategy formatStrategy = com.orhanobut.logger.PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(5)
                .tag("MBK")
                .build();
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(formatStrategy) {
            @Override public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a non-empty token triggers the profile fetch. Removing the token in logout fires
        // this callback but is skipped here.
        if (TextUtils.equals(key, "SP_KEY_USER_TOKEN") && (!TextUtils.isEmpty(sharedPreferences.getString("SP_KEY_USER_TOKEN", "")))) {
            ApiClient.apiService.findUserByUserId(sharedPreferences.getString("SP_KEY_USER_ID",""),sharedPreferences.getString("SP_KEY_USER_TOKEN",""))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<UpdateResponse>(UpdateResponse.class) {
                    @Override public void onSuccess(UpdateResponse updateResponse) {
                        if (1 == updateResponse.getResult()){
                            // The nickname and the avatar URL are passed through Uri.decode before
                            // storing. The other fields are stored as returned.
                            MkbPreferences.putString(instance, "SP_KEY_USER_NICKNAME", Uri.decode(updateResponse.getInfo().getPetName()));
                            MkbPreferences.putInt(instance, "SP_KEY_SEX",updateResponse.getInfo().getGender());
                            MkbPreferences.putInt(instance, "SP_KEY_AGE_LEVEL",updateResponse.getInfo().getAge());
                            MkbPreferences.putString(instance, "SP_KEY_HEAD_PORTRAITS", Uri.decode(updateResponse.getInfo().getImgUrl()));
                            MkbPreferences.putString(instance, "SP_KEY_USER_PHONE", updateResponse.getInfo().getPhone());
                            MkbPreferences.putInt(instance, "SP_KEY_COUPON_NUM",updateResponse.getInfo().getCouponNum());
                            MkbPreferences.putInt(instance, "SP_KEY_POINT_NUM",updateResponse.getInfo().getPointNum());
                        }

                    }
                });
        }
        // The user-switch check compares the new id with SP_KEY_THE_LAST_USER_ID, ignoring case.
        // Example: last "A", new "B" deletes every track row with class_id >= 0 and stores "B".
        // Last "A", new "a" deletes nothing. With no last id stored, nothing is deleted. An empty
        // new id is ignored.
        if (TextUtils.equals(key, "SP_KEY_USER_ID")){
            String currentUserId = sharedPreferences.getString(key,"");
            if (!TextUtils.isEmpty(currentUserId)){
                if (!TextUtils.isEmpty(MkbPreferences.getString(instance,"SP_KEY_THE_LAST_USER_ID"))){
                    if (!MkbPreferences.getString(instance,"SP_KEY_THE_LAST_USER_ID").equalsIgnoreCase(currentUserId)){
                        getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".story.provider/track") , "class_id >= ?", new String[]{
                            "0"
                        });
                    }
                }
                MkbPreferences.putString(instance, "SP_KEY_THE_LAST_USER_ID",currentUserId);
            }
        }
    }

    /**
     * SP_KEY_THE_LAST_USER_ID is kept, so signing back in as the same user keeps the local tracks.
     */
    public void logout(){
        MkbPreferences.remove(instance, "SP_KEY_USER_ID");
        MkbPreferences.remove(instance, "SP_KEY_USER_TOKEN");
        MkbPreferences.remove(instance, "SP_KEY_USER_PHONE");
        MkbPreferences.remove(instance, "SP_KEY_SEX");
        MkbPreferences.remove(instance, "SP_KEY_HEAD_PORTRAITS");
        MkbPreferences.remove(instance, "SP_KEY_AGE_LEVEL");
        MkbPreferences.remove(instance, "SP_KEY_USER_NICKNAME");
        if (currentActivity != null){
            Intent intent = new Intent(currentActivity, AccountMainActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the whole back stack, leaving
            // AccountMainActivity alone. The application-context branch below also needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(intent);
            // Replaces the transition with no animation.
            currentActivity.overridePendingTransition(0, 0);
        }else {
            Intent intent = new Intent(this, AccountMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        PlaybackServiceClient.getInstance(MBKApplication.instance).stop();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override public void onActivityStarted(Activity activity) {
        // Every activity start fetches the splash again, in addition to the fetch made in
        // onCreate.
        SplashCache.getInstance(this).fetchSplash();
    }

    @Override public void onActivityResumed(Activity activity) {

    }

    @Override public void onActivityPaused(Activity activity) {

    }

    @Override public void onActivityStopped(Activity activity) {

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one tracked, so destroying an older
        // activity leaves the reference in place.
        if (currentActivity != null && currentActivity == activity){
            currentActivity = null;
        }
    }
}
