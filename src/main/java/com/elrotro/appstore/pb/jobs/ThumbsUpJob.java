package com.elrotro.appstore.pb.jobs;

import com.do_.do_.do_.break_;
import com.do_.do_.do_.char__2;
import com.do_.do_.do_.class_;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.TaskExecutor;

import retrofit2.Response;

public class ThumbsUpJob extends char__2 {

    private String shareId;

    public ThumbsUpJob(String shareId) {
        super(new break_(TaskExecutor.MIN_THREADS).do__5().if__5("SyncThumbsUpJob#" + shareId).if__4());
        this.shareId = shareId;
    }

    @Override
    public void try__3() {

    }

    @Override
    public void byte__3() throws Throwable {
        Response<BaseResponse> response = ApiClient.apiService.updateShareInfo(shareId).execute();
        if (!response.isSuccessful()) {
            throw new Throwable("");
        }
        if (1 == response.body().getResult()) {
        } else {
            throw new Throwable("");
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
