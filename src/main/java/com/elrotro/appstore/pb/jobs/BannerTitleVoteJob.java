/*
 * Sends a title vote from a persistent background job, one queued instance per user and vote, run
 * one at a time with that user's other grouped jobs. It touches no local cache. onRun sends only
 * while the stored user id matches, ignoring case, and a result other than 1 throws so the job is
 * retried with backoff.
 */
package com.elrotro.appstore.pb.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;

import retrofit2.Response;

public class BannerTitleVoteJob extends Job {

    private int voteId;
    private String userId;

    public BannerTitleVoteJob(int voteId, String userId) {
        super(new Params(TaskExecutor.MIN_THREADS).requireNetwork().groupBy(userId).singleInstanceBy("SyncThumbsUpTitleJob#" + userId + "#" + voteId).persist());
        this.voteId = voteId;
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if (MkbPreferences.getStringOrDefault(getApplicationContext(), "SP_KEY_USER_ID", "")
                .equalsIgnoreCase(userId)) {
            Response<BaseResponse> response = ApiClient.apiService.voteBannerTitle(voteId).execute();
            if (response.body().getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        // The limit counts runs, so the vote is attempted at most three times before the job is
        // dropped.
        return 3;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
    }

}
