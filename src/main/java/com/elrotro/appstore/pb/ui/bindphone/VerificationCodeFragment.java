/*
 * Second step of the binding flow. It requests a verification code for the phone held on
 * BPActivity, both when its view is first built and when the resend button is tapped. Requests are
 * throttled by the static CodeButton.lastSendTime. When code input completes, it stores the code
 * on the activity and advances after a short delay. The input listener is detached on completion
 * and re-attached one second after each view creation.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.view.CodeButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerificationCodeFragment extends BaseFragment implements VerificationAction.OnVerificationCodeChangedListener {

	private View rootView;

	/**
	 * Last completed code, also copied to BPActivity.verificationCode.
	 */
	private String enteredCode;

	private AppCompatTextView phoneText;

	private CodeButton codeButton;
	private VerificationCodeEditText codeEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_register2, container, false);
			phoneText = (AppCompatTextView) rootView.findViewById(R.id.phoneNumber);
			codeButton = (CodeButton) rootView.findViewById(R.id.codeButtonLayout);
			codeEditText = (VerificationCodeEditText) rootView.findViewById(R.id.verificationCodeEditText);
			codeEditText.setOnVerificationCodeChangedListener(this);
			// Sent only on the first inflation; showing this step again reuses the cached view and
			// does not request a new code.
			requestVerificationCode();
			codeButton.getCodeButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestVerificationCode();
				}
			});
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
		// Shows the number entered in the previous step.
		if (getActivity() instanceof BPActivity) {
			phoneText.setText(((BPActivity) getActivity()).phone);
		}

		// Re-registers the listener one second after each view creation, since onInputCompleted
		// removes it; returning to this step therefore makes completion advance the flow again.
		codeEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				codeEditText.setOnVerificationCodeChangedListener(VerificationCodeFragment.this);
			}
		}, 1000);
	}

	private void requestVerificationCode() {
		// Does nothing if fewer than 60,000 ms have passed since CodeButton.lastSendTime; for
		// example, a tap 45 seconds after that time sends nothing.
		if (System.currentTimeMillis() - CodeButton.lastSendTime < 60 * 1000)
			return;
		// The countdown starts before the request is made, whatever the request's outcome.
		codeButton.startCountdown();
		showLoading("发送验证码...");
		ApiClient.apiService.getVerificationCode(((BPActivity) getActivity()).phone)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
					@Override
					public void onSuccess(BaseResponse response) {
						// The response body is ignored; success only hides the loading indicator.
						hideLoading();
					}
				});
	}

	@Override
	public void onInputCompleted(CharSequence input) {
		// Reads the field's whole text rather than the input argument.
		enteredCode = codeEditText.getText().toString();
		((BPActivity) getActivity()).verificationCode = enteredCode;
		// The field stays disabled for 300 ms until showNextStep runs, and is then re-enabled.
		codeEditText.setEnabled(false);
		codeEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && getActivity() instanceof BPActivity) {
					((BPActivity) getActivity()).showNextStep();
				}
				codeEditText.setEnabled(true);
			}
		}, 300);

		// Detached so that a later completion does not advance the flow again until onViewCreated
		// re-attaches the listener.
		codeEditText.setOnVerificationCodeChangedListener(null);
	}

	@Override
	public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

	}
}
