/*
 * Uploads one stored crash log file as text, then deletes it. The job persists across restarts and
 * needs network. A missing path or a directory ends the job quietly, while an HTTP error or a
 * result other than 1 throws, so the run is retried with exponential backoff up to the limit.
 */
package com.elrotro.appstore.pb.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.TaskExecutor;

import java.io.File;
import java.nio.charset.Charset;

import retrofit2.Response;

public class CrashLogUploadJob extends Job {

    private String filePath;

    public CrashLogUploadJob(String filePath) {
        // There is no user group, so uploads are not tied to who is logged in; the path alone
        // makes the job unique in the queue.
        super(new Params(TaskExecutor.MIN_THREADS).requireNetwork().singleInstanceBy("SyncCrashLogJob#" + filePath).persist());
        this.filePath = filePath;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        File logFile = new File(filePath);
        if (null != logFile && logFile.exists() && logFile.isFile()) {
            ByteSource logSource = Files.asByteSource(logFile);
            // The whole file is read into memory and decoded as UTF-8 before the request is made.
            Response<BaseResponse> response = ApiClient.apiService.errorLogSubmit(logSource.asCharSource(Charset.forName("utf-8")).read()).execute();
            if (!response.isSuccessful() || response.body().getResult() != 1) {
                throw new Throwable();
            } else {
                // the log is removed only after the server accepted it
                logFile.delete();
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
    }

}
