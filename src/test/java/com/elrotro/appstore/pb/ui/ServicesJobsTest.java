/*
 * The first test queues vote and history jobs on TaskExecutor's job queue, waits until the queue
 * is empty, then reads the results straight from the server with posts carrying the user's uid and
 * token. The second starts the app through CrashLeftOfflineApp, so an empty crash log exists and
 * no network is active at start. It records every job run's result code through a callback, brings
 * the network up by hand, and waits first for a refused upload and then for a retry that removes
 * the file.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.BannerTitleVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallback;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background jobs on TaskExecutor (android-priority-jobqueue) reach the stand-in server; a job
 * waits for the network, and one the server refuses runs again after its back-off.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    @Test
    public void voteAndHistoryJobsReachTheServer() throws Exception {
        // login returns the uid in user[0] and the token in user[1], as the posts below use them.
        String[] user = ServicesTests.login("17765430051");
        AppDriver driver = new AppDriver();
        TaskExecutor jobs = TaskExecutor.getInstance(driver.app);
        // queued as their callers queue them; one for a user who is no longer signed in does nothing
        jobs.addJobInBackground(new StudyHistoryJob("1", "104", "10"));
        jobs.addJobInBackground(new BannerDetailVoteJob(1, "101", user[0]));
        jobs.addJobInBackground(new BannerTitleVoteJob(1, user[0]));
        jobs.addJobInBackground(new StudyHistoryJob("1", "103", user[0]));
        ExecutorService off = Executors.newSingleThreadExecutor(); // count() may not run on the main thread
        // count() runs on the single background thread and get() blocks for its answer inside the
        // await; shutting the executor down afterwards lets its thread end.
        driver.await(() -> off.submit(jobs::count).get() == 0);
        off.shutdown();

        JSONObject detail = AppDriver.post("bannerAction_findCategoryDetail.do", "sortNo", "1", "uid", user[0], "token", user[1]).getJSONObject("info");
        // Voted flags on both the first detail item and the title show that both vote jobs reached
        // the server.
        assertTrue(detail.getJSONArray("pageContent").getJSONObject(0).getBoolean("voted"));
        assertTrue(detail.getJSONObject("title").getBoolean("voted"));
        JSONArray history = AppDriver.post("historyAction_findCateGoryDetailLog.do", "type", "1", "size", "20", "page", "1",
                "uid", user[0], "token", user[1]).getJSONObject("info").getJSONArray("list");
        // Only the job for the signed-in uid added history, so the list holds one entry, 103; the
        // job given "10" added none.
        assertEquals(1, history.length());
        assertEquals("103", history.getJSONObject(0).getString("id"));
    }

    /** An empty crash log left by the last run, and no network as the app starts. */
    public static class CrashLeftOfflineApp extends TestMBKApplication {
        @Override protected void beforeStart() {
            // The active network is set to null and an empty crash-1.log is created before the app
            // starts; a failure in this setup is rethrown unchecked so the test stops.
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            try {
                File dir = getExternalFilesDir("Crash");
                dir.mkdirs();
                new File(dir, "crash-1.log").createNewFile();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(application = CrashLeftOfflineApp.class)
    public void crashLogWaitsForTheNetworkAndARefusedOneIsSentAgainAfterTheBackOff() throws Exception {
        AppDriver driver = new AppDriver();
        File log = new File(driver.app.getExternalFilesDir("Crash"), "crash-1.log");
        // CopyOnWriteArrayList lets the callback add results while the await lambda reads the
        // list, even when they run on different threads.
        List<Integer> runs = new CopyOnWriteArrayList<>();
        TaskExecutor.getInstance(driver.app).addCallback(new JobManagerCallbackAdapter() {
            @Override public void onJobRun(Job job, int resultCode) {
                runs.add(resultCode);
            }
        });
        // After a second of app time with no network, no job may have run.
        driver.run(1000);
        assertTrue("no network: the upload waits", runs.isEmpty());

        ConnectivityManager network = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The registered network callbacks are told by hand, with a null Network, once the shadow
        // reports a connected Wi-Fi network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(null);
        // the server refuses an empty log: it is kept for the job's next run
        driver.await(() -> runs.contains(JobManagerCallback.RESULT_FAIL_WILL_RETRY));
        // The refused run leaves the log in place; writing a non-empty stack line into it gives
        // the retry an upload the server takes, and the file is removed once that succeeds.
        assertTrue(log.exists());
        Files.write("java.lang.IllegalStateException: test".getBytes(), log);
        // the job's back-off is 10 s of the job queue's own (real) clock
        driver.await(() -> !log.exists());
    }
}
