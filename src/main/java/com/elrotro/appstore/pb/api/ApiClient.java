package com.elrotro.appstore.pb.api;

import android.os.AsyncTask;

import com.elrotro.appstore.api.ApiInterface;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.break_;
import okhttp3.const_;
import okhttp3.double_;
import okhttp3.public_;
import okhttp3.return_;
import okhttp3.static_;
import okhttp3.super_;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public final static double_ httpClient = new double_.do__2()
            .if__4(10L, TimeUnit.SECONDS)
            .for__4(10L, TimeUnit.SECONDS)
            .do__5(10L, TimeUnit.SECONDS)
            .do__9(new break_((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR))
            .do__11(new super_() {
                @Override
                public static_ intercept(do__2 chain) throws IOException {
                    public_ originRequest = chain.request();
                    public_ newRequest = originRequest;
                    return_ requestBody = originRequest.int__4();
                    // form requests get the common user and device parameters appended
                    if (null != requestBody && requestBody instanceof const_) {
                        const_.do__2 formBuilder = new const_.do__2();
                        for (int i = 0; i < ((const_) requestBody).do__5(); i++) {
                            if (!((const_) requestBody).if__4(i).equals("deviceTypes")) {
                                formBuilder.do__5(((const_) requestBody).if__4(i), ((const_) requestBody).int__4(i));
                            }
                        }
                        formBuilder.do__5("uid", MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_ID", ""));
                        formBuilder.do__5("token", MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_TOKEN", ""));
                        formBuilder.do__5("deviceTypes", "android");
                        formBuilder.do__5("appNames", "com.elrotro.appstore.pb");
                        formBuilder.do__5("versions", "1");
                        formBuilder.do__5("channels", DeviceInfo.getUmengChannel(MBKApplication.instance));
                        formBuilder.do__5("deviceImei", DeviceInfo.getDeviceId(MBKApplication.instance));
                        // break info reports are sent to a separate server
                        if (originRequest.do__5().toString().contains("breakInfoAction_insertBreakInfo") && originRequest.do__5().toString().contains("cloud.service.example")) {
                            newRequest = originRequest.try__3().do__6("http://www.report.example:80/das/breakInfoAction_insertBreakInfo.do").do__10(formBuilder.do__6()).if__6();
                        } else {
                            newRequest = originRequest.try__3().do__10(formBuilder.do__6()).if__6();
                        }
                    }
                    return chain.proceed(newRequest);
                }
            })
            .if__5(new super_() {
                @Override
                public static_ intercept(do__2 chain) throws IOException {
                    return chain.proceed(chain.request());
                }
            })
            .do__7(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .do__13();


    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://cloud.service.example:7777")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();

    public static ApiInterface apiService = retrofit.create(ApiInterface.class);
}
