package com.elrotro.appstore.pb.jobs;

import com.do_.do_.do_.break_;
import com.do_.do_.do_.char__2;
import com.do_.do_.do_.class_;
import com.google.do_.for_.case_;
import com.google.do_.for_.if__2;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.TaskExecutor;

import java.io.File;
import java.nio.charset.Charset;

import retrofit2.Response;

public class CrashLogUploadJob extends char__2 {

    private String filePath;

    public CrashLogUploadJob(String filePath) {
        super(new break_(TaskExecutor.MIN_THREADS).do__5().if__5("SyncCrashLogJob#" + filePath).if__4());
        this.filePath = filePath;
    }

    @Override
    public void try__3() {

    }

    @Override
    public void byte__3() throws Throwable {
        File logFile = new File(filePath);
        if (null != logFile && logFile.exists() && logFile.isFile()) {
            if__2 logSource = case_.do__5(logFile);
            Response<BaseResponse> response = ApiClient.apiService.errorLogSubmit(logSource.do__5(Charset.forName("utf-8")).if__4()).execute();
            if (!response.isSuccessful() || response.body().getResult() != 1) {
                throw new Throwable();
            } else {
                // the log is removed only after the server accepted it
                logFile.delete();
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
