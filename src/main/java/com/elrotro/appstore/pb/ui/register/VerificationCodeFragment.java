/*
 * Second registration step: it requests a verification code for the number held by
 * RegisterActivity, then registers with that number and the code once all digits are entered.
 * Sending is limited to once per 60 seconds through a send time shared with CodeButton. A
 * successful registration stores the user id, phone, token and profile flag in preferences. It
 * then either continues to the password step or opens MainActivity in a fresh task.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jkb.vcedittext.VerificationCodeEditText;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.model.LoginResponse;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.CodeButton;

public class VerificationCodeFragment extends BaseFragment implements com.jkb.vcedittext.VerificationAction.OnVerificationCodeChangedListener {
    private View rootView;
    private VerificationCodeEditText codeEditText;
    private AppCompatTextView phoneNumberText;
    private CodeButton codeButton;


    /**
     * The last complete code entered. It is kept so the field can be refilled when the view is
     * created again.
     */
    private String code;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance and reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register2, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("验证手机");
            ((BaseActivity) getActivity()).setActionListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneNumberText = (AppCompatTextView) view.findViewById(R.id.phoneNumber);
        codeButton = (CodeButton) view.findViewById(R.id.codeButtonLayout);
        codeEditText = (VerificationCodeEditText) view.findViewById(R.id.verificationCodeEditText);
        // Refills the previously entered code before the change listener is attached; the listener
        // is set only after a 10 ms delay.
        codeEditText.setText(code);
        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeEditText.setOnVerificationCodeChangedListener(VerificationCodeFragment.this);
            }
        }, 10);

        codeButton.getCodeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        // The number to verify is shown in this text view, and later read back from it for both
        // requests.
        if (getActivity() instanceof RegisterActivity) {
            phoneNumberText.setText(((RegisterActivity) getActivity()).phone);
        }

        // An empty field means no code has been entered yet, so a code is requested straight away.
        if (codeEditText.getText().length() == 0) {
            sendVerificationCode();
        }
    }

    private void sendVerificationCode() {
        // CodeButton.lastSendTime is static, so the 60 s wait is shared by every CodeButton. A
        // request 59 s after the last send is skipped without notice; one at 60 s goes through.
        if (System.currentTimeMillis() - CodeButton.lastSendTime >= 60000) {
            // The countdown starts before the request, so the button shows the wait at once.
            codeButton.startCountdown();
            showLoading("发送验证码...");
            ApiClient.apiService.getVerificationCode(phoneNumberText.getText().toString())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                        }
                    });
        }
    }

    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onInputCompleted(CharSequence s) {
        // Reads the whole field rather than the argument, then copies the code into both this
        // fragment and the activity.
        code = codeEditText.getText().toString();
        ((RegisterActivity) getActivity()).code = code;
        // Input stays disabled during the 300 ms delay. It is enabled again at the end of the
        // runnable, which runs before the asynchronous response arrives.
        codeEditText.setEnabled(false);
        codeEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                    showLoading("注册...");
                    ApiClient.apiService.regisetr(phoneNumberText.getText().toString(), code)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<LoginResponse>(LoginResponse.class) {
                                @Override
                                public void onSuccess(LoginResponse loginResponse) {
                                    hideLoading();
                                    // Preferences are written only on result 1, and before the
                                    // activity check, so the login data is kept even if the screen
                                    // has been left.
                                    if (1 == loginResponse.getResult()) {
                                        MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_ID", loginResponse.getInfo().getUid());
                                        MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_PHONE", loginResponse.getInfo().getPhone());
                                        MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_NEED_COMPLEMENT_INFO", loginResponse.getInfo().getNeedComplementInfo());
                                        MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_TOKEN", loginResponse.getInfo().getToken());
                                        if (getActivity() == null) {
                                            return; // the screen was left while the request ran
                                        }

                                        // A value of 1 means the profile still needs completing,
                                        // so the flow continues with the next step. Otherwise
                                        // MainActivity opens, and the two flags clear the task so
                                        // back does not return to registration.
                                        if (1 == loginResponse.getInfo().getNeedComplementInfo()) {
                                            ((RegisterActivity) getActivity()).showNextStep();
                                        } else {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            // Turns off the transition animation for this switch.
                                            getActivity().overridePendingTransition(0, 0);
                                        }

                                        // The listener is detached only after success, so after a
                                        // failed result a newly completed code starts another
                                        // attempt.
                                        codeEditText.setOnVerificationCodeChangedListener(null);
                                    }
                                }
                            });
                }
                codeEditText.setEnabled(true);
            }
        }, 300);
    }
}
