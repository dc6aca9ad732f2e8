/*
 * Builds the sign-in screen: two SVGA animations play behind buttons that open registration,
 * password login, or a Huawei ID sign-in that is shown only on the huawei channel. The Huawei path
 * runs through HuaweiLoginHelper callbacks. A click creates the helper and calls login, onReady
 * asks it to sign in, onActivityResult forwards the sign-in result, and onSignedIn sends the open
 * id to the server with thirdPathLogin. The server's reply either leads to BPActivity with the
 * returned uid and token, or stores the uid, token and phone in MkbPreferences and starts
 * MainActivity in a fresh task. The loading message shown on the click is hidden by onFailed or by
 * the reply.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.DetailResponse;
import com.elrotro.appstore.pb.ui.bindphone.BPActivity;
import com.elrotro.appstore.pb.ui.register.RegisterActivity;
import com.elrotro.appstore.pb.util.HuaweiLoginHelper;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountFragment extends BaseFragment implements View.OnClickListener,HuaweiLoginHelper.LoginCallback {
    private View rootView;
    private SVGAImageView backgroundView;
    private SVGAImageView backgroundTextView;
    /**
     * Created on the first Huawei button tap and released in onDestroy; onReady and
     * onActivityResult use it, so it has to exist before login is called.
     */
    private HuaweiLoginHelper huaweiLoginHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again when the view is recreated, so
        // the listeners and the two animation loads run once per fragment instance.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragmen_account_main, container, false);
            rootView.findViewById(R.id.registerButton).setOnClickListener(this);

            backgroundView = (SVGAImageView) rootView.findViewById(R.id.background);
            backgroundTextView = (SVGAImageView) rootView.findViewById(R.id.backgroundText);
            rootView.findViewById(R.id.loginButton).setOnClickListener(this);
            rootView.findViewById(R.id.hwLoginButton).setOnClickListener(this);

            // The channel comparison ignores case, so "HUAWEI" also shows the button; every other
            // channel hides it.
            if(DeviceInfo.getUmengChannel(MBKApplication.instance).equalsIgnoreCase("huawei")){
                rootView.findViewById(R.id.hwLoginButton).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.hwLoginButton).setVisibility(View.GONE);
            }
            
            // Parsing runs on AsyncTask's shared pool to keep it off the UI thread, and the
            // finished drawable is handed back with post because views may only be changed on the
            // UI thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new SVGAParser(MBKApplication.instance).parse(
                            "bg_login_animation.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(final SVGAVideoEntity videoItem) {
                                    backgroundView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            backgroundView.setImageDrawable(
                                                    new SVGADrawable(videoItem));
                                            backgroundView.startAnimation();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {

                                }
                            }
                    );
                }
            });
            // Same parse-then-post pattern as the background, for the text layer.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new SVGAParser(MBKApplication.instance).parse(
                            "login_txt.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(final SVGAVideoEntity videoItem) {
                                    backgroundTextView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            backgroundTextView.setImageDrawable(
                                                    new SVGADrawable(videoItem));
                                            backgroundTextView.startAnimation();
                                            // Pausing on the first repeat stops the text animation
                                            // at the end of its first loop, instead of letting it
                                            // loop like the background.
                                            backgroundTextView.setCallback(new SVGACallback() {
                                                @Override
                                                public void onRepeat() {
                                                    backgroundTextView.pauseAnimation();
                                                }

                                                @Override
                                                public void onPause() {

                                                }

                                                @Override
                                                public void onStep(int frame, double percentage) {

                                                }

                                                @Override
                                                public void onFinished() {

                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onError() {

                                }
                            }
                    );
                }
            });
        }
        return rootView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
            case R.id.registerButton:
                openRegister();
                break;
            case R.id.loginButton:
                openLogin();
                break;
            case R.id.hwLoginButton:
                // The helper is built lazily and reused on later taps until onDestroy clears it.
                if(huaweiLoginHelper==null) {
                    huaweiLoginHelper = new HuaweiLoginHelper(getActivity());
                }
                // The loading message is shown before login so it covers the whole sign-in round
                // trip; onFailed or the server reply hides it.
                showLoading("华为登录...",10*1000);
                huaweiLoginHelper.login(this);
                break;
        }
    }
    private void openRegister(){
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }
    private void openLogin(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper after release also makes onActivityResult ignore any result that
        // arrives later.
        if(huaweiLoginHelper!=null) {
            huaweiLoginHelper.release();
            huaweiLoginHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the helper only once it exists, that is after a Huawei button tap; every
        // request code is passed along unchanged.
        if(huaweiLoginHelper!=null) {
            huaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onReady() {
        // Called by the helper after login(this); huaweiLoginHelper is set at this point because
        // login is reached only from the click that creates it.
        huaweiLoginHelper.signIn();
    }

    @Override
    public void onFailed() {
        hideLoading();
    }

    @Override
    public void onSignedIn(final SignInHuaweiId account) {
        // The request runs on the io scheduler and the reply is observed on the main thread, so
        // onSuccess can touch views and start activities directly.
        ApiClient.apiService.thirdPathLogin(account.getOpenId(),"3",
                account.getPhotoUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<DetailResponse>(DetailResponse.class) {
                    @Override
                    public void onSuccess(DetailResponse detailResponse) {
                        // Loading is hidden first, for every reply, before any outcome is checked.
                        hideLoading();
                        if (getActivity() == null) {
                            return; // the screen was left while the sign-in ran
                        }
                        // Only a result of 1 is acted on; any other result leaves the user on this
                        // screen with the loading message gone.
                        if (1 == detailResponse.getResult()) {
                            // A needBindPhone of 1 sends the user to BPActivity with the returned
                            // uid and token, the Huawei open id and the same "3" that was passed
                            // to thirdPathLogin, and nothing is saved locally on this path.
                            if (1 == detailResponse.getInfo().getNeedBindPhone()) {
                                BPActivity.start(getActivity(),
                                        detailResponse.getInfo().getUid(),
                                        detailResponse.getInfo().getToken(),
                                        account.getOpenId(),
                                        "3");
                            }else {
                                // Otherwise the session is stored under these three keys, which
                                // other screens read back; StoryPlayFragment reads SP_KEY_USER_ID
                                // for its lesson tasks.
                                MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_ID", detailResponse.getInfo().getUid());
                                MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_TOKEN", detailResponse.getInfo().getToken());
                                MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_PHONE", detailResponse.getInfo().getPhone());
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK drops this sign-in screen and
                                // everything under it, so Back from MainActivity does not return
                                // here; overridePendingTransition(0, 0) removes the switch
                                // animation.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    }
                });
    }
}
