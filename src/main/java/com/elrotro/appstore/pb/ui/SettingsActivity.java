/*
 * Builds a profile settings screen that shows user values read from MkbPreferences (avatar,
 * nickname, child gender and age level, phone) and lets the user edit most of them. Each editable
 * row opens a dialog that is created on first tap; a confirmed change goes to the server through
 * ApiClient on the io scheduler, and only a response result of 1 updates both the screen and the
 * preference store, so the two stay in step. Avatar changes go through TakePhoto: a camera or
 * gallery pick with a square crop writes into photoFile, then takeSuccess uploads that file and
 * stores the returned URL. The gender and age rows keep their current level as a view tag, which
 * is used to skip unchanged picks and to preselect the dialogs. Permission checks and activity
 * results are passed back into TakePhoto through invoke, onActivityResult and
 * onRequestPermissionsResult.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.AgeDialog;
import com.elrotro.appstore.pb.view.GenderDialog;
import com.elrotro.appstore.pb.view.HeadPortraitDialog;
import com.elrotro.appstore.pb.view.NicknameDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * Serves as the click listener for every clickable row, as the TakePhoto result listener, and as
 * the InvokeListener that TakePhoto's proxy calls before each pick.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener,
        InvokeListener {

    /**
     * Fresco view that loads the avatar from the URI string kept under SP_KEY_HEAD_PORTRAITS.
     */
    private SimpleDraweeView headPortraitImage;
    private AppCompatTextView nicknameText;
    private AppCompatTextView sexText;
    private AppCompatTextView ageText;
    private View headPortraitLayout;
    private View nicknameLayout;
    private View sexLayout;
    private View ageLayout;
    private View phoneLayout;
    private View addressLayout;
    private View recommendLayout;
    /**
     * The four dialogs start null and are built on first tap in onClick, then reused, so each
     * listener is attached only once.
     */
    private AgeDialog agePicker;
    private GenderDialog sexPicker;
    private NicknameDialog nicknameDialog;
    private HeadPortraitDialog headPortraitDialog;

    /**
     * Null until getTakePhoto runs; always reach it through that accessor rather than the field.
     */
    private TakePhoto takePhoto;
    /**
     * Set only when the permission check answers WAIT, so onRequestPermissionsResult can replay
     * the pending pick once the user responds.
     */
    private InvokeParam invokeParam;

    /**
     * Restored from the bundle key photoFile, because the camera or cropper may run while this
     * activity is destroyed, and takeSuccess reads the file afterwards.
     */
    private File photoFile;//拍照或从相册中选取的图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TakePhoto restores its own saved state here, before any pick can start; the accessor
        // also builds the proxy on this first call.
        getTakePhoto().onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //头像
        headPortraitLayout = findViewById(R.id.headPortraitLayout);
        ((TextView) headPortraitLayout.findViewById(R.id.name)).setText("头像");
        // Every row hides its icon; only the avatar row shows the image view in its place.
        headPortraitLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        headPortraitImage = (SimpleDraweeView) headPortraitLayout.findViewById(R.id.SimpleDraweeView);
        headPortraitImage.setVisibility(View.VISIBLE);
        headPortraitLayout.setOnClickListener(this);

        //昵称
        nicknameLayout = findViewById(R.id.nicknameLayout);
        ((TextView) nicknameLayout.findViewById(R.id.name)).setText("昵称");
        nicknameText = (AppCompatTextView) nicknameLayout.findViewById(R.id.message);
        nicknameLayout.findViewById(R.id.icon).setVisibility(View.GONE);

        //性别
        sexLayout = findViewById(R.id.sexLayout);
        ((TextView) sexLayout.findViewById(R.id.name)).setText("性别");
        sexLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        sexText = (AppCompatTextView) sexLayout.findViewById(R.id.message);

        //年龄
        ageLayout = findViewById(R.id.ageLayout);
        ((TextView) ageLayout.findViewById(R.id.name)).setText("宝宝年龄阶段");
        ageText = (AppCompatTextView) ageLayout.findViewById(R.id.message);
        ageLayout.findViewById(R.id.icon).setVisibility(View.GONE);

        //手机号
        phoneLayout = findViewById(R.id.phoneLayout);
        ((TextView) phoneLayout.findViewById(R.id.name)).setText("手机号");
        ((TextView) phoneLayout.findViewById(R.id.message)).setCompoundDrawables(null, null, null, null);
        ((TextView) phoneLayout.findViewById(R.id.message)).setText(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_PHONE"));
        phoneLayout.findViewById(R.id.icon).setVisibility(View.GONE);

        //地址管理
        addressLayout = findViewById(R.id.addressLayout);
        ((TextView) addressLayout.findViewById(R.id.name)).setText("地址管理");
        addressLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        //推荐给朋友
        recommendLayout = findViewById(R.id.recommendLayout);
        ((TextView) recommendLayout.findViewById(R.id.name)).setText("推荐给朋友");
        recommendLayout.findViewById(R.id.icon).setVisibility(View.GONE);

        // Nickname, sex and age rows get listeners here, and avatar, address and recommend rows
        // elsewhere; the phone row gets none, so it only displays the stored number.
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        //用户昵称
        nicknameText.setText(MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_NICKNAME", ""));
        //用户年龄
        int age = MkbPreferences.getInt(MBKApplication.instance, "SP_KEY_AGE_LEVEL", 1);
        // Maps level 1 to 5 onto its label, for example 3 shows 5岁; any stored value outside 1 to
        // 5 shows the 0-3岁 label.
        ageText.setText(1 == age ? "0-3岁" : 2 == age ? "4岁" : 3 == age ? "5岁" : 4 == age ? "6岁" : 5 == age ? "6岁以上" : "0-3岁");
        // The raw level is stored on the row as a boxed Integer, so onClick can compare and
        // preselect without reading preferences again.
        ageLayout.setTag(age);
        //用户性别
        int sex = MkbPreferences.getInt(MBKApplication.instance, "SP_KEY_SEX", 1);
        // A stored 1 shows 男孩 and any other value shows 女孩; the default when nothing is stored is
        // 1.
        sexText.setText(1 == sex ? "男孩" : "女孩");
        sexLayout.setTag(sex);
        //注销按钮
        findViewById(R.id.logoutButton).setOnClickListener(this);
        //用户头像
        headPortraitImage.setImageURI(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_HEAD_PORTRAITS"));

        addressLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headPortraitLayout://头像
                if (null == headPortraitDialog) {
                    headPortraitDialog = new HeadPortraitDialog(this);
                    headPortraitDialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.button1:
                                    // Each pick gets a fresh random file name under the app's
                                    // external files directory, so an earlier avatar file is not
                                    // reused.
                                    photoFile = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg");
                                    // The crop is fixed at 1:1 with a 300 by 300 output; the
                                    // cropped image lands in photoFile and the outcome arrives in
                                    // takeSuccess, takeFail or takeCancel.
                                    getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(photoFile), new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300).create());
                                    break;
                                case R.id.button2:
                                    photoFile = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg");
                                    // Same target file handling and crop as the camera branch, but
                                    // the source is the gallery.
                                    getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(photoFile), new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300).create());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                headPortraitDialog.show();
                break;
            case R.id.nicknameLayout://昵称
                if (null == nicknameDialog) {
                    nicknameDialog = new NicknameDialog(this);
                    nicknameDialog.setListener(new NicknameDialog.NicknameListener() {
                        @Override
                        public void onConfirm(final String nickname) {
                            // An empty nickname is ignored, and so is one equal to the trimmed
                            // text already shown; the entered nickname itself is compared and sent
                            // untrimmed.
                            if (TextUtils.isEmpty(nickname)) return;
                            if (TextUtils.equals(nicknameText.getText().toString().trim(), nickname))
                                return;
                            showLoadingDialog("修改昵称...");
                            // The request runs on the io scheduler and its result is observed on
                            // the main thread, which is what lets onSuccess touch the views.
                            ApiClient.apiService.updateUserInfo2Nikename(nickname).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                                        @Override
                                        public void onSuccess(BaseResponse model) {
                                            hideLoadingDialog();
                                            // Only result 1 counts as success; any other result
                                            // hides the loading dialog and leaves the display and
                                            // preferences unchanged.
                                            if (1 == model.getResult()) {
                                                ToastUtils.show(model.getDescription());
                                                nicknameText.setText(nickname);
                                                MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_NICKNAME", nickname);
                                            }
                                        }
                                    });
                        }
                    });
                }
                nicknameDialog.show();
                break;
            case R.id.sexLayout://性别
                if (null == sexPicker) {
                    sexPicker = new GenderDialog(this);
                    sexPicker.setListener(new GenderDialog.OnGenderSelectListener() {
                        @Override
                        public void onSelected(final int sex) {
                            // Picking the gender already held in the row tag does nothing, so no
                            // request is sent.
                            if (sex == (int) sexLayout.getTag()) return;
                            showLoadingDialog("修改宝宝性别...");
                            ApiClient.apiService.updateUserInfo2Sex(sex).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                                        @Override
                                        public void onSuccess(BaseResponse model) {
                                            hideLoadingDialog();
                                            if (1 == model.getResult()) {
                                                ToastUtils.show(model.getDescription());
                                                // Preference, tag and text change together, so the
                                                // next showWithSelection preselects the new value.
                                                MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_SEX", sex);
                                                sexLayout.setTag(sex);
                                                sexText.setText(1 == sex ? "男孩" : "女孩");
                                            }
                                        }
                                    });
                        }
                    });
                }
                // Opens the picker with the current gender from the tag preselected.
                sexPicker.showWithSelection((int) sexLayout.getTag());
                break;
            case R.id.ageLayout://年龄
                if (null == agePicker) {
                    agePicker = new AgeDialog(this);
                    agePicker.setListener(new AgeDialog.OnAgeSelectListener() {
                        @Override
                        public void onSelected(final int ageLevel) {
                            // Picking the level already held in the row tag does nothing, so no
                            // request is sent.
                            if (ageLevel == (int) ageLayout.getTag()) return;
                            showLoadingDialog("修改宝宝年龄...");
                            ApiClient.apiService.updateUserInfo2Age(ageLevel).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                                        @Override
                                        public void onSuccess(BaseResponse model) {
                                            hideLoadingDialog();
                                            if (1 == model.getResult()) {
                                                ToastUtils.show(model.getDescription());
                                                // Levels 1 to 4 get the same labels as in onCreate;
                                                // any other level, not only 5, shows 6岁以上.
                                                ageText.setText(1 == ageLevel ? "0-3岁" : 2 == ageLevel ? "4岁" : 3 == ageLevel ? "5岁" : 4 == ageLevel ? "6岁" : "6岁以上");
                                                MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_AGE_LEVEL", ageLevel);
                                                ageLayout.setTag(ageLevel);
                                            }
                                        }
                                    });
                        }
                    });
                }
                // Opens the picker with the current age level from the tag preselected.
                agePicker.showWithSelection((int) ageLayout.getTag());
                break;
            case R.id.logoutButton://注销
                showLoadingDialog("登出...");
                // The age text view only supplies a main thread handler: after 1500 ms the loading
                // dialog is hidden and MBKApplication.instance.logout runs; no request is made
                // here.
                ageText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideLoadingDialog();
                        MBKApplication.instance.logout();
                    }
                }, 1500);
                break;
            case R.id.addressLayout://地址
                // Opens the address page in the in-app web view with the common device parameters
                // appended to its query.
                H5WebViewActivity.startWithRefresh(this, DeviceInfo.appendCommonParams("http://www.picturebook.example:80/myhtml/shopMall/html/address.html"), false);
                break;
            case R.id.recommendLayout://推荐给朋友

                // requestShare calls back into onFinish, where the share contents are built and
                // the share dialog is shown.
                requestShare("", 3, 0, new ShareCallback() {

                    @Override
                    public void onFinish() {
                        Platform.ShareParams shareParams = new Platform.ShareParams();
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                        shareParams.setTitle("每天5分钟，赶走宝宝坏情绪");
                        shareParams.setText("禾苗亲子绘本，用心还原孩子的世界");
                        // The launcher icon is decoded into a bitmap and attached as the share
                        // image.
                        shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
                        // The shared link carries the share code as its shareCode query value.
                        shareParams.setUrl("http://www.picturebook.example:80/myhtml/propaganda/html/mbk.html?shareCode=" + shareCode);
                        showShareDialog(shareParams);
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * Wraps a TakePhotoImpl in a proxy bound to this activity, so each pick call first passes
     * through invoke for a permission check before the real call runs.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        showLoadingDialog("保存头像...");
        // The picked file is sent as the body with a multipart/form-data media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile);
        ApiClient.apiService.fileUpload(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                    @Override
                    public void onSuccess(final BaseResponse response) {
                        // Two chained requests: the upload returns a URL, then the profile is
                        // updated with that URL. The loading dialog stays up across both and is
                        // hidden either in the inner onSuccess or in the else branch when the
                        // upload result is not 1.
                        if (1 == response.getResult()) {
                            ApiClient.apiService.updateUserInfo2HeadPortrait(response.getUrl()).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {

                                        @Override
                                        public void onSuccess(BaseResponse model) {
                                            hideLoadingDialog();
                                            if (1 == model.getResult()) {
                                                ToastUtils.show(model.getDescription());
                                                // The URL comes from the outer upload response
                                                // captured as final, not from the profile update
                                                // response.
                                                MkbPreferences.putString(MBKApplication.instance, "SP_KEY_HEAD_PORTRAITS", response.getUrl());
                                                headPortraitImage.setImageURI(response.getUrl());
                                            }
                                        }
                                    });
                        } else {
                            hideLoadingDialog();
                        }

                    }
                });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the failure message supplied by TakePhoto as a toast.
        ToastUtils.show(msg);
    }

    @Override
    public void takeCancel() {
        ToastUtils.show("取消操作");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Asks TakePhoto's permission manager whether the requested pick method may run now; WAIT
        // means a permission request is pending.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            // Only a WAIT result keeps the call for later; other results go straight back to the
            // proxy, which decides whether to run the pick.
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its own pending-operation state into the bundle, and the file the pick
        // writes to is kept with it, before the base class saves.
        getTakePhoto().onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards camera, gallery and crop results to TakePhoto first so it can finish the pick
        // and call one of the take callbacks.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type and lets TakePhoto replay or drop the
        // stored invokeParam accordingly.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }
}
