/*
 * Sends a thumbs-up for one shared item from a persistent background job. It checks no logged-in
 * user and has no user group, so it can run alongside other jobs. A failed HTTP status or a result
 * other than 1 throws, and the job is retried with exponential backoff, at most three runs.
 */
package com.elrotro.appstore.pb.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.TaskExecutor;

import retrofit2.Response;

public class ThumbsUpJob extends Job {

    private String shareId;

    public ThumbsUpJob(String shareId) {
        super(new Params(TaskExecutor.MIN_THREADS).requireNetwork().singleInstanceBy("SyncThumbsUpJob#" + shareId).persist());
        this.shareId = shareId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Response<BaseResponse> response = ApiClient.apiService.updateShareInfo(shareId).execute();
        if (!response.isSuccessful()) {
            throw new Throwable("");
        }
        // Success needs both a 2xx status and result 1.
        if (1 == response.body().getResult()) {
        } else {
            throw new Throwable("");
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
