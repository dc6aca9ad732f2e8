/*
 * Second reset step: requests a verification code for the phone number held by
 * ForgetPasswordActivity, shows that number, and waits for the code field to report a complete
 * entry. On completion the code is stored in the activity's verifyCode and, 300 ms later, the
 * activity moves to the password step. Both the first request and the resend button go through
 * requestCode, which does nothing within one minute of CodeButton.lastSendTime, a value shared
 * across instances.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.view.CodeButton;

public class VerifyCodeFragment extends BaseFragment implements com.jkb.vcedittext.VerificationAction.OnVerificationCodeChangedListener
{
	private AppCompatTextView phoneText;
	private VerificationCodeEditText codeInput;

	private View rootView;

	private CodeButton codeButton;

	private String code;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// On first creation the view is built, wired and the first code request sent; a reused
		// view sends no new request.
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.fragment_register2, container, false);

			phoneText = (AppCompatTextView)rootView.findViewById(R.id.phoneNumber);
			codeButton = (CodeButton) rootView.findViewById(R.id.codeButtonLayout);

			codeInput = (VerificationCodeEditText) rootView.findViewById(R.id.verificationCodeEditText);
			codeInput.setOnVerificationCodeChangedListener(this);

			requestCode();

			codeButton.getCodeButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					requestCode();
				}
			});
		}
		return rootView;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(getActivity()!=null&&getActivity() instanceof BaseActivity)
		{
			((BaseActivity)getActivity()).setToolbarTitle("验证手机");
			((BaseActivity)getActivity()).setActionListener(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Shows the phone number from the activity each time the view is created.
		if(getActivity() instanceof ForgetPasswordActivity)
		{
			phoneText.setText(((ForgetPasswordActivity)getActivity()).phoneNumber);
		}

		// Re-registers the listener that onInputCompleted clears, so a re-shown step reacts to input again,
		// after a 1000 ms delay.
		codeInput.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				codeInput.setOnVerificationCodeChangedListener(VerifyCodeFragment.this);
			}
		},1000);
	}

	private void requestCode()
	{
		// 1 * 60 * 1000 is 60000 ms; if the last send was 45000 ms ago, neither the countdown nor
		// the request happens.
		if (System.currentTimeMillis() - CodeButton.lastSendTime >= 1 * 60 * 1000)
		{
			// The countdown starts before the request goes out.
			codeButton.startCountdown();
			showLoading("发送验证码...");
			// Casts the host without checking it, so this fragment only works inside
			// ForgetPasswordActivity.
			ApiClient.apiService.getVerificationCode(((ForgetPasswordActivity)getActivity()).phoneNumber)
			                    .subscribeOn(rx.schedulers.Schedulers.io())
			                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
				                    @Override
				                    public void onSuccess(BaseResponse response) {
					                    // Only the success path hides the loading indicator here.
					                    hideLoading();
				                    }
			                    });

		}
	}

	/**
	 * Changes to single characters are ignored; only a completed entry is acted on.
	 */
	@Override
	public void onVerCodeChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void onInputCompleted(CharSequence s)
	{
		// The code is read from the field, not from s, and stored on the activity before the
		// step advances.
		code = codeInput.getText().toString();
		((ForgetPasswordActivity)getActivity()).verifyCode = code;
		// Disabled for the 300 ms before advancing so the code can't be edited; the runnable
		// re-enables it.
		codeInput.setEnabled(false);
		codeInput.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(getActivity()!=null&&getActivity() instanceof ForgetPasswordActivity) {
					((ForgetPasswordActivity) getActivity()).showStep();
				}
				codeInput.setEnabled(true);
			}
		}, 300);
		// Cleared so a finished code does not trigger another completion; onViewCreated restores
		// it.
		codeInput.setOnVerificationCodeChangedListener(null);
	}
}
