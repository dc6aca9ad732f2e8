package com.elrotro.appstore.pb.jobs;

import com.do_.do_.do_.break_;
import com.do_.do_.do_.char__2;
import com.do_.do_.do_.class_;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;

import retrofit2.Response;

public class StudyHistoryJob extends char__2 {

    private String articleId;
    private String courseId;
    private String userId;

    public StudyHistoryJob(String articleId, String courseId, String userId) {
        super(new break_(TaskExecutor.MIN_THREADS).do__5().do__6(userId).if__5("SyncStudyHistoryJob#" + userId + "#" + articleId + "#" + courseId).if__4());
        this.articleId = articleId;
        this.courseId = courseId;
        this.userId = userId;
    }

    @Override
    public void try__3() {

    }

    @Override
    public void byte__3() throws Throwable {
        // only sync while the user who created the job is still logged in
        if (MkbPreferences.getStringOrDefault(goto__3(), "SP_KEY_USER_ID", "")
                .equalsIgnoreCase(userId)) {
            Response response = ApiClient.apiService.addReadHistory(articleId, courseId).execute();
            if (((BaseResponse) response.body()).getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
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
