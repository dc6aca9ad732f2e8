/*
 * Runs the sign-in screen. It configures a phone field and a password field built on
 * SuperEditText, checks their lengths when the login button is pressed, and calls the login API
 * off the main thread. A result of 1 stores the user id, token and phone in preferences, then
 * restarts MainActivity in a fresh task. The forget-password link opens its own activity.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.model.LoginResponse;
import com.elrotro.appstore.pb.ui.forgetpassword.ForgetPasswordActivity;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private SuperEditText userNameInput;
	private SuperEditText passwordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, but onViewCreated still runs on every view
		// creation and looks up the fields again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_login, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		passwordInput = (SuperEditText) view.findViewById(R.id.password);
		// The password field shows its image label instead of the text label; the phone field
		// hides the show-password switch it does not need.
		passwordInput.getLabelImage().setVisibility(View.VISIBLE);
		passwordInput.getLabelText().setVisibility(View.GONE);
		userNameInput = (SuperEditText) view.findViewById(R.id.userName);
		userNameInput.getPasswordShowSwitch().setVisibility(View.GONE);

		// The existing filters are copied into an array one slot longer and the length filter is
		// put last, so filters already on the EditText are kept. The phone field is capped at 11
		// characters and the password field at 12.
		InputFilter[] filters = Arrays.copyOf(userNameInput.getEditText().getFilters(), userNameInput.getEditText().getFilters().length + 1);
		filters[filters.length - 1] = new InputFilter.LengthFilter(11);
		userNameInput.getEditText().setFilters(filters);
		userNameInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		userNameInput.getEditText().setHint("输入11位手机号");

		filters = Arrays.copyOf(passwordInput.getEditText().getFilters(), passwordInput.getEditText().getFilters().length + 1);
		filters[filters.length - 1] = new InputFilter.LengthFilter(12);
		passwordInput.getEditText().setFilters(filters);
		passwordInput.getEditText().setHint("请输入密码");
		passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
		passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		view.findViewById(R.id.loginButton).setOnClickListener(LoginFragment.this);
		view.findViewById(R.id.forgetPassword).setOnClickListener(LoginFragment.this);
	}

	/**
	 * Only lengths are checked. With the 11-character cap, a phone passes only at exactly 11
	 * characters, so "1380013800" (10) fails. A password passes at 6 to 12 characters. The phone
	 * is checked first, so only one toast appears and focus moves to the failing field.
	 */
	private boolean validateInput() {
		String userName = userNameInput.getEditText().getText().toString();
		String password = passwordInput.getEditText().getText().toString();

		if (userName.length() < 11) {
			ToastUtils.show("手机号码格式错误");
			userNameInput.getEditText().requestFocus();
			return false;
		} else if (password.length() < 6) {
			ToastUtils.show("密码太短");
			passwordInput.getEditText().requestFocus();
			return false;
		}
		return true;
	}

	private void onLoginSuccess(LoginResponse loginResponse) {
		// HomeFragment builds its cache key from SP_KEY_USER_ID, so signing in as a different user
		// selects a different cached home page.
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_ID", loginResponse.getInfo().getUid());
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_TOKEN", loginResponse.getInfo().getToken());
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_PHONE", loginResponse.getInfo().getPhone());
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes the existing task's activities, including the login
		// screen, so Back does not return to it; overridePendingTransition(0, 0) suppresses the
		// switch animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.loginButton: // 登录
				if (validateInput()) {
					// The loading indicator is shown before the request and hidden in onSuccess
					// whatever the result.
					showLoading("登录中...");
					ApiClient.apiService.login(userNameInput.getEditText().getText().toString(), passwordInput.getEditText().getText().toString())
							.subscribeOn(rx.schedulers.Schedulers.io())
							.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(new ApiSubscriber<LoginResponse>(LoginResponse.class) {
								@Override
								public void onSuccess(LoginResponse data) {
									hideLoading();
									// getActivity is checked because the fragment may be detached
									// by the time the response arrives; any result other than 1
									// only hides the indicator.
									if (1 == data.getResult() && getActivity() != null) {
										onLoginSuccess(data);
									}
								}
							});
				}
				break;
			case R.id.forgetPassword:
				startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
				break;
		}
	}
}
