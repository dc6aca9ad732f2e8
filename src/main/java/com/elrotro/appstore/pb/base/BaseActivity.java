/*
 * A base activity that the app's screens extend, adding toolbar helpers, a loading dialog with an
 * optional timed auto-hide, a sharing flow, analytics hooks and behaviour chosen by instanceof
 * checks on the concrete screen. A single static main-looper handler carries both the loading
 * auto-hide and the exit-confirmation reset. Sharing runs in two steps: requestShare fetches a
 * code from the server into shareCode, then showShareDialog lets the user pick a ShareSDK platform
 * whose result comes back to this activity's PlatformActionListener methods. onComplete reads
 * whatever shareCode holds at that moment, so it is null unless a requestShare succeeded earlier
 * on this instance. onCreate asks for the declared permissions and, on the main screen, checks for
 * an app update.
 */
package com.elrotro.appstore.pb.base;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.jobs.ThumbsUpJob;
import com.elrotro.appstore.pb.model.AccountResponse;
import com.elrotro.appstore.pb.model.StringResponse;
import com.elrotro.appstore.pb.ui.AccountMainActivity;
import com.elrotro.appstore.pb.ui.LauncherActivity;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.PayActivity;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.LoadingDialog;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.appstore.pb.view.UpdateDialog;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class BaseActivity extends SwipeBackActivity implements PlatformActionListener {
    /**
     * Static and bound to the main looper, so it is shared by every instance and its posted
     * runnables always run on the UI thread, whatever thread posts them.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until initPermissionHelper runs. It is used by requestDeclaredPermissions and is passed
     * to UpdateDialog.
     */
    protected com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;

    /**
     * This class never assigns these three views. Each helper below that touches one of them does
     * nothing while it is null.
     */
    protected Toolbar toolbar;
    protected AppCompatTextView titleView;
    protected View actionView;

    /**
     * Created on the first showLoadingDialog call and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    protected ShareDialog shareDialog;
    /**
     * Written by requestShare on a result of 1 and read by onComplete for the ThumbsUpJob. It
     * keeps the last stored code across later shares.
     */
    protected String shareCode;

    protected UpdateDialog updateDialog;


    /**
     * Posted only by showLoadingTimed. hideLoadingDialog also removes it, so hiding by hand
     * cancels a pending auto-hide.
     */
    private Runnable dismissLoadingTask = new Runnable() {
        @Override public void run() {
            hideLoadingDialog();
        }
    };

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingTimed(CharSequence message, int durationMills) {
        // Removing the earlier post first restarts the timer instead of stacking a second
        // auto-hide.
        handler.removeCallbacks(dismissLoadingTask);
        // Sets a floor of 3000 ms on the duration. For example, 1000 becomes 3000, while 5000
        // stays 5000.
        if (durationMills < 3000) {
            durationMills = 3000;
        }
        handler.postDelayed(dismissLoadingTask, durationMills);
        // If the dialog is already showing, the new message is not shown, but the timer is still
        // restarted.
        showLoadingDialog(message);
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null listener hides the action view and clears its click handler. A non-null listener
     * shows the view and attaches the handler.
     */
    public void setActionListener(View.OnClickListener listener) {
        if (actionView == null) {
            return;
        }
        if (listener != null) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        if (actionView != null) {
            actionView.setOnClickListener(listener);
        }
    }

    /**
     * The loading dialog is hidden once any response arrives. shareCode is stored before the
     * callback runs, so the callback can read it.
     */
    protected void requestShare(String id, int type, int targetPlatform, BaseActivity.ShareCallback callback){
        showLoadingDialog("分享...");
        // The request runs on the io scheduler and is observed on the main thread, so the dialog
        // and the callback touch views on the UI thread.
        ApiClient.apiService.createShareOrder(id, type, targetPlatform).subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new ApiSubscriber<StringResponse>(StringResponse.class) {
                @Override public void onSuccess(StringResponse result) {
                    hideLoadingDialog();
                    // Any result other than 1 leaves shareCode unchanged and skips the callback.
                    if (1 == result.getResult()){
                        shareCode = result.getInfo();
                        if (callback != null){
                            callback.onFinish();
                        }
                    }
                }
            });
    }

    /**
     * Idempotent. Callers run it before any use of permissionHelper.
     */
    protected void initPermissionHelper(){
        if (permissionHelper == null){
            permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        }
    }

    private void requestDeclaredPermissions() {
        // Only MainActivity and AccountMainActivity ask. The list is every permission the package
        // declares, read from PackageManager by its hard-coded package name. The grant result is
        // ignored.
        if (this instanceof MainActivity || this instanceof AccountMainActivity){
            initPermissionHelper();
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.elrotro.appstore.pb" , PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                permissionHelper.request(permissions)
                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override public void accept(Boolean result) {
                        }
                    });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when no dialog was showing, so any pending auto-hide is always cancelled.
        handler.removeCallbacks(dismissLoadingTask);
    }

    public void showLoadingDialog(CharSequence message){
        try {
            // Creates the dialog on first use. A call made while it is showing changes nothing.
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            if(!loadingDialog.isShowing()) {
                loadingDialog.showMessage(message);
            }
        } catch (Exception e){
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacks(dismissLoadingTask);
                }
            });
        }

    }

    protected boolean isUserLogin(){
        // Counts as logged in when the stored token is non-empty, the same test BaseFragment uses.
        return !TextUtils.isEmpty(MkbPreferences.getString(getApplicationContext(), "SP_KEY_USER_TOKEN"));
    }

    protected boolean isShowUserGuide(){
        return  MkbPreferences.getBoolean(getApplicationContext(),"SP_KEY_IS_SHOW_USER_GUIDE");
    }

    @Override protected void onResume() {
        super.onResume();
        // UMGameAgent.onResume pairs with UMGameAgent.onPause in onPause.
        UMGameAgent.onResume(this);
        // The swipe-back gesture is turned off for these four top-level screens. Nothing here
        // turns it back on.
        if (this instanceof MainActivity || this instanceof LauncherActivity || this instanceof AccountMainActivity || this instanceof PayActivity){
            setGestureEnabled(false);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first so that SwipeBackActivity creates its helper.
        super.onCreate(savedInstanceState);
        requestDeclaredPermissions();
        if (this instanceof MainActivity){
            ApiClient.apiService.checkAppUpdate(1).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<AccountResponse>(AccountResponse.class) {
                    @Override public void onSuccess(final AccountResponse updateInfo) {
                        // The dialog appears only when the result is 1, isNeedUpdate is true and
                        // getForceUpdate() is at least 0. initPermissionHelper runs first because
                        // UpdateDialog takes permissionHelper.
                        if (1 == updateInfo.getResult() && updateInfo.getInfo().isNeedUpdate()){
                            initPermissionHelper();
                            if (updateInfo.getInfo().getForceUpdate() >= 0){
                                if (updateDialog == null){
                                    updateDialog = new UpdateDialog(BaseActivity.this, permissionHelper);
                                }
                                updateDialog.showUpdate(updateInfo);
                            }
                        }
                    }
                });
        }
    }

    protected void showShareDialog(final Platform.ShareParams shareParams) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        // The listener is replaced on every call, so a reused dialog shares the latest
        // shareParams.
        shareDialog.setListener(new ShareDialog.OnShareSelectListener() {
            @Override public void onSelected(String platform) {
                Platform sharePlatform = ShareSDK.getPlatform(platform);
                // Routes ShareSDK's result to onComplete, onError or onCancel on this activity.
                sharePlatform.setPlatformActionListener(BaseActivity.this);
                sharePlatform.share(shareParams);
            }
        });
        shareDialog.show();
    }


    /**
     * A successful share queues a ThumbsUpJob with the shareCode from the last requestShare.
     */
    @Override public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // runOnUiThread moves the job queueing and the toast onto the UI thread when ShareSDK
        // reports from another thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new ThumbsUpJob(shareCode));
                ToastUtils.show("分享成功");
            }
        });
    }

    @Override public void onError(final Platform platform, int action, final Throwable throwable) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The toast text ends with the throwable's own message.
                ToastUtils.show("分享失败：" + throwable.getMessage());
            }
        });
    }

    @Override public void onCancel(Platform platform, int action) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ToastUtils.show("取消分享");
            }
        });
    }

    /**
     * Set to true by the first intercepted finish() and cleared by resetExitFlag 3000 ms later.
     */
    private boolean exitPending;

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reset so it cannot fire after this activity is destroyed.
        handler.removeCallbacks(resetExitFlag);
    }

    // 主页面需在3秒内再按一次才退出
    @Override public void finish() {
        // Every finish() call is intercepted here, not only the back key. Example: the first call
        // sets the flag, shows a toast and keeps the screen. A second call within 3000 ms reaches
        // super.finish(). Once the flag has reset, the next call only warns again. Other
        // activities finish at once.
        if (!exitPending && (this instanceof MainActivity || this instanceof AccountMainActivity)) {
            exitPending = true;
            handler.postDelayed(resetExitFlag, 3000);
            ToastUtils.show("再按一次退出麦田亲子阅读");
        } else {
            super.finish();
        }
    }

    private Runnable resetExitFlag = new Runnable() {
        @Override public void run() {
            exitPending = false;
        }
    };

    /**
     * Called by requestShare only when the server result is 1.
     */
    public interface ShareCallback {
        void onFinish();
    }

}
