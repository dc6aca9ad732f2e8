package com.elrotro.appstore.pb.jobs;

import com.do_.do_.do_.break_;
import com.do_.do_.do_.char__2;
import com.do_.do_.do_.class_;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;

import retrofit2.Response;

public class BannerDetailVoteJob extends char__2 {

    private int voteId;
    private String articleId;
    private String userId;

    public BannerDetailVoteJob(int voteId, String articleId, String userId) {
        super(new break_(TaskExecutor.MIN_THREADS).do__5().do__6(userId).if__5("SyncThumbsUpJob#" + userId + "#" + voteId + "#" + articleId).if__4());
        this.voteId = voteId;
        this.articleId = articleId;
        this.userId = userId;
        // update the cached lesson right away so the UI shows the vote
        Lesson lesson = DownloadManager2.getInstance(MBKApplication.instance).tracks.get(articleId);
        if (null != lesson) {
            lesson.setVoted(true);
            lesson.setPointPraise(lesson.getPointPraise() + 1);
        }
    }

    @Override
    public void try__3() {

    }

    @Override
    public void byte__3() throws Throwable {
        if (MkbPreferences.getStringOrDefault(goto__3(), "SP_KEY_USER_ID", "")
                .equalsIgnoreCase(userId)) {
            Response response = ApiClient.apiService.voteBannerDetail(voteId, articleId).execute();
            if (((BaseResponse) response.body()).getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
            DownloadManager2.getInstance(MBKApplication.instance).markVoted(voteId, articleId);
        }
    }

    @Override
    protected void do__12(int i, Throwable throwable) {
    }

    @Override
    protected int else__3() {
        return 3;
    }

    @Override
    protected class_ do__11(Throwable throwable, int i, int i1) {
        return class_.do__7(i, 10 * 1000);
    }

}
