/*
 * Reports that an article of a course was read, from a persistent background job. Jobs for one
 * user run one after another, and each user, article and course combination is queued at most
 * once. onRun skips the request if the stored user id no longer matches. A result other than 1
 * throws, so the job is retried with backoff.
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

public class StudyHistoryJob extends Job {

    private String articleId;
    private String courseId;
    private String userId;

    public StudyHistoryJob(String articleId, String courseId, String userId) {
        super(new Params(TaskExecutor.MIN_THREADS).requireNetwork().groupBy(userId).singleInstanceBy("SyncStudyHistoryJob#" + userId + "#" + articleId + "#" + courseId).persist());
        this.articleId = articleId;
        this.courseId = courseId;
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // only sync while the user who created the job is still logged in
        if (MkbPreferences.getStringOrDefault(getApplicationContext(), "SP_KEY_USER_ID", "")
                .equalsIgnoreCase(userId)) {
            Response<BaseResponse> response = ApiClient.apiService.addReadHistory(articleId, courseId).execute();
            if (response.body().getResult() != 1) {
                // The message holds the HTTP code and status text, so a call that succeeded but
                // that the server rejected reads as 200 with its text.
                throw new Exception(response.code() + ":" + response.message());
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
