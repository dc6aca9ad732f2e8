/*
 * Builds the one shared HTTP client and the Retrofit service that callers such as the background
 * jobs use. An interceptor rebuilds every form body with the stored user id and token plus fixed
 * client fields, and can send one report call to another host. Fields initialise in order: the
 * OkHttp client, then Retrofit wrapping it with Gson conversion and RxJava adapters, then
 * apiService generated from ApiInterface.
 */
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

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Connect, read and write each time out after 10 seconds. Queued asynchronous calls run on the
     * shared AsyncTask thread pool rather than a pool of OkHttp's own.
     */
    public final static OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .dispatcher(new Dispatcher((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR))
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originRequest = chain.request();
                    // Requests without a form body, such as GET requests or JSON and multipart
                    // bodies, go out unchanged.
                    Request newRequest = originRequest;
                    RequestBody requestBody = originRequest.body();
                    // form requests get the common user and device parameters appended
                    if (null != requestBody && requestBody instanceof FormBody) {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                            // An incoming deviceTypes field is dropped because the fixed value is
                            // appended below, so the rebuilt form never carries it twice. Other
                            // fields are copied in their original order, duplicates included.
                            if (!((FormBody) requestBody).name(i).equals("deviceTypes")) {
                                formBuilder.add(((FormBody) requestBody).name(i), ((FormBody) requestBody).value(i));
                            }
                        }
                        // With no stored user, uid and token are still sent, holding the
                        // preference default.
                        formBuilder.add("uid", MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_ID", ""));
                        formBuilder.add("token", MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_TOKEN", ""));
                        formBuilder.add("deviceTypes", "android");
                        formBuilder.add("appNames", "com.elrotro.appstore.pb");
                        formBuilder.add("versions", "1");
                        formBuilder.add("channels", DeviceInfo.getUmengChannel(MBKApplication.instance));
                        formBuilder.add("deviceImei", DeviceInfo.getDeviceId(MBKApplication.instance));
                        // break info reports are sent to a separate server
                        if (originRequest.url().toString().contains("breakInfoAction_insertBreakInfo") && originRequest.url().toString().contains("cloud.service.example")) {
                            // Both substrings must appear in the URL. The whole URL is replaced
                            // and the rebuilt form is kept as the body.
                            newRequest = originRequest.newBuilder().url("http://www.report.example:80/das/breakInfoAction_insertBreakInfo.do").post(formBuilder.build()).build();
                        } else {
                            // post() swaps in the rebuilt body and sets the method to POST,
                            // keeping the original URL and headers.
                            newRequest = originRequest.newBuilder().post(formBuilder.build()).build();
                        }
                    }
                    return chain.proceed(newRequest);
                }
            })
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request());
                }
            })
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Hostnames are checked by the platform's default HTTPS verifier.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .build();


    // The server is the setting mbk.server (e.g. http://127.0.0.1:8080/) when it is given.
    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("mbk.server", "http://cloud.service.example:7777"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();

    /**
     * Created once when the class loads, so every caller shares this instance and the interceptor
     * above.
     */
    public static ApiInterface apiService = retrofit.create(ApiInterface.class);
}
