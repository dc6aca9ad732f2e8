/*
 * Declares the app server's endpoints for Retrofit, which builds the implementation from the
 * annotations. Each method posts to a path resolved against the base URL of the Retrofit instance,
 * and that instance's converter turns the answer body into the declared model type. Methods
 * returning an Observable send the request when subscribed, once per subscriber, which needs an
 * RxJava call adapter on the instance. Methods returning a Call send nothing until execute or
 * enqueue is called, and each Call runs once. The calls are grouped as account, profile, catalog,
 * per-user and crash-log calls.
 */
package com.elrotro.appstore.api;

import com.elrotro.appstore.pb.model.AccountResponse;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.model.DetailResponse;
import com.elrotro.appstore.pb.model.HomeResponse;
import com.elrotro.appstore.pb.model.ItemWrapper;
import com.elrotro.appstore.pb.model.ListResponse;
import com.elrotro.appstore.pb.model.LoginResponse;
import com.elrotro.appstore.pb.model.OrderWrapper;
import com.elrotro.appstore.pb.model.PageWrapper;
import com.elrotro.appstore.pb.model.PopupAdWrapper;
import com.elrotro.appstore.pb.model.ProfileResponse;
import com.elrotro.appstore.pb.model.PurchaseResponse;
import com.elrotro.appstore.pb.model.StringResponse;
import com.elrotro.appstore.pb.model.UpdateResponse;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * The app server's calls. All but the file upload are form posts, because ApiClient adds the
 * user's uid and token and the device fields to form bodies only. Calls the jobs run
 * synchronously return a Call; the rest an Observable.
 */
public interface ApiInterface {

    // account

    @FormUrlEncoded
    @POST("myt_market/userAction_getVerificationCode.do")
    Observable<BaseResponse> getVerificationCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("myt_market/userAction_regisetr.do")
    Observable<LoginResponse> regisetr(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("myt_market/userAction_login.do")
    Observable<LoginResponse> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * Unlike the profile setters below, this call sends uid and token as explicit fields next to
     * the new password.
     */
    @FormUrlEncoded
    @POST("myt_market/userAction_updateUserPasswrod.do")
    Observable<BaseResponse> updateUserPasswrod(@Field("uid") String uid, @Field("password") String password, @Field("token") String token);

    @FormUrlEncoded
    @POST("myt_market/userAction_forgetUserPassword.do")
    Observable<BaseResponse> forgetUserPassword(@Field("phone") String phone, @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded
    @POST("myt_market/userAction_thirdPathLogin.do")
    Observable<DetailResponse> thirdPathLogin(@Field("openId") String openId, @Field("thirdPath") String thirdPath, @Field("photo") String photo);

    /**
     * Seven fields in one form; any passed as null is omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("myt_market/userAction_bindPhone.do")
    Observable<DetailResponse> bindPhone(@Field("uid") String uid, @Field("token") String token, @Field("phone") String phone,
                                         @Field("code") String code, @Field("password") String password,
                                         @Field("openId") String openId, @Field("thirdPath") String thirdPath);

    // profile

    @FormUrlEncoded
    @POST("myt_market/userAction_findUserByUserId.do")
    Observable<UpdateResponse> findUserByUserId(@Field("uid") String uid, @Field("token") String token);

    /**
     * Every map entry becomes one form field; Retrofit rejects a null key or value with
     * IllegalArgumentException before anything is sent.
     */
    @FormUrlEncoded
    @POST("myt_market/userAction_saveUserInfo.do")
    Observable<BaseResponse> saveUserInfo(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("myt_market/userAction_updateUserInfo2Nikename.do")
    Observable<BaseResponse> updateUserInfo2Nikename(@Field("petName") String petName);

    /**
     * The int is sent as its decimal text, so gender 1 goes as gender=1.
     */
    @FormUrlEncoded
    @POST("myt_market/userAction_updateUserInfo2Sex.do")
    Observable<BaseResponse> updateUserInfo2Sex(@Field("gender") int gender);

    @FormUrlEncoded
    @POST("myt_market/userAction_updateUserInfo2Age.do")
    Observable<BaseResponse> updateUserInfo2Age(@Field("age") int age);

    @FormUrlEncoded
    @POST("myt_market/userAction_updateUserInfo2HeadPortrait.do")
    Observable<BaseResponse> updateUserInfo2HeadPortrait(@Field("imgUrl") String imgUrl);

    /**
     * The only multipart call: the body goes as a single part named file, with the RequestBody's
     * media type as that part's content type.
     */
    @Multipart
    @POST("myt_market/fileAction_fileUpload.do")
    Observable<BaseResponse> fileUpload(@Part("file") RequestBody file);

    // catalog

    @FormUrlEncoded
    @POST("myt_market/homeAction_homePage.do")
    Observable<HomeResponse> homePage(@Field("page") int page, @Field("size") int size, @Field("type") int type);

    /**
     * page and size are sent as given; nothing here checks their range.
     */
    @FormUrlEncoded
    @POST("myt_market/bannerAction_findAllBanner.do")
    Observable<ListResponse> findAllBanner(@Field("page") int page, @Field("size") int size);

    @FormUrlEncoded
    @POST("myt_market/bannerAction_findCategoryDetail.do")
    Observable<PurchaseResponse> findCategoryDetail(@Field("sortNo") int sortNo);

    @FormUrlEncoded
    @POST("myt_market/topicAction_findTopicListByPop.do")
    Observable<PageWrapper> findTopicListByPop(@Field("page") int page, @Field("size") int size);

    @FormUrlEncoded
    @POST("myt_market/popAction_getPopupWindow.do")
    Observable<ItemWrapper> getPopupWindow(@Field("popId") int popId);

    /**
     * deviceType is a free string chosen by the caller.
     */
    @FormUrlEncoded
    @POST("myt_market/popAction_findCoverByPop.do")
    Observable<PopupAdWrapper> findCoverByPop(@Field("deviceType") String deviceType);

    /**
     * Sends versionCode; the answer is an AccountResponse whose Info holds the update decision.
     */
    @FormUrlEncoded
    @POST("myt_market/appAction_checkAppUpdate.do")
    Observable<AccountResponse> checkAppUpdate(@Field("versionCode") int versionCode);

    // per user

    @FormUrlEncoded
    @POST("myt_market/historyAction_addReadHistory.do")
    Call<BaseResponse> addReadHistory(@Field("type") String type, @Field("id") String id);

    @FormUrlEncoded
    @POST("myt_market/historyAction_findCateGoryDetailLog.do")
    Observable<ProfileResponse> findCateGoryDetailLog(@Field("type") int type, @Field("size") int size, @Field("page") int page);

    /**
     * All ids travel in one string field, and the caller decides how they are joined.
     */
    @FormUrlEncoded
    @POST("myt_market/historyAction_deleteReadHistory.do")
    Observable<BaseResponse> deleteReadHistory(@Field("ids") String ids);

    /**
     * Returns a Call, so the caller decides whether it runs blocking with execute or in the
     * background with enqueue; a Call that already ran must be cloned to send again.
     */
    @FormUrlEncoded
    @POST("myt_market/voteAction_voteBannerDetail.do")
    Call<BaseResponse> voteBannerDetail(@Field("voteId") int voteId, @Field("articleId") String articleId);

    @FormUrlEncoded
    @POST("myt_market/voteAction_voteBannerTitle.do")
    Call<BaseResponse> voteBannerTitle(@Field("voteId") int voteId);

    /**
     * type and targetPlatform are int codes sent as decimal text; the answer is a StringResponse.
     */
    @FormUrlEncoded
    @POST("myt_market/shareAction_createShareOrder.do")
    Observable<StringResponse> createShareOrder(@Field("id") String id, @Field("type") int type, @Field("targetPlatform") int targetPlatform);

    @FormUrlEncoded
    @POST("myt_market/shareAction_updateShareInfo.do")
    Call<BaseResponse> updateShareInfo(@Field("shareCode") String shareCode);

    /**
     * Built from a field map, so the same null rules as saveUserInfo apply.
     */
    @FormUrlEncoded
    @POST("myt_market/orderAction_createOrder.do")
    Observable<OrderWrapper> createOrder(@FieldMap Map<String, String> fields);

    // crash logs go to the report server (ApiClient re-routes this path)

    @FormUrlEncoded
    @POST("das/breakInfoAction_insertBreakInfo.do")
    Call<BaseResponse> errorLogSubmit(@Field("content") String content);
}
