/*
 * Votes on an article through a persistent background job. The constructor adjusts the cached
 * lesson before anything is sent. onRun posts the vote only while the same user is stored, and
 * records it in DownloadManager2 once the server returns result 1.
 */
package com.elrotro.appstore.pb.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;

import retrofit2.Response;

public class BannerDetailVoteJob extends Job {

    private int voteId;
    private String articleId;
    private String userId;

    public BannerDetailVoteJob(int voteId, String articleId, String userId) {
        // The job needs network and runs one at a time with other jobs grouped by this user id. It
        // is stored across restarts, and only one job may be queued per user, vote and article
        // combination.
        super(new Params(TaskExecutor.MIN_THREADS).requireNetwork().groupBy(userId).singleInstanceBy("SyncThumbsUpJob#" + userId + "#" + voteId + "#" + articleId).persist());
        this.voteId = voteId;
        this.articleId = articleId;
        this.userId = userId;
        // update the cached lesson right away so the UI shows the vote
        Lesson lesson = DownloadManager2.getInstance(MBKApplication.instance).tracks.get(articleId);
        if (null != lesson) {
            lesson.setVoted(true);
            // Only lessons already in the tracks map change; an article missing from it is left
            // alone.
            lesson.setPointPraise(lesson.getPointPraise() + 1);
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // If another user id is stored now, onRun returns normally, so the job completes without
        // sending.
        if (MkbPreferences.getStringOrDefault(getApplicationContext(), "SP_KEY_USER_ID", "")
                .equalsIgnoreCase(userId)) {
            Response<BaseResponse> response = ApiClient.apiService.voteBannerDetail(voteId, articleId).execute();
            if (response.body().getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
            DownloadManager2.getInstance(MBKApplication.instance).markVoted(voteId, articleId);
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
        // Any throw from onRun leads here, giving exponential backoff from a 10-second base until
        // the retry limit of three runs is reached.
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000);
    }

}
