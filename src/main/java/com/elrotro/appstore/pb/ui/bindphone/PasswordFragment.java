/*
 * Final step of the binding flow: it collects a password and sends the bind request. The request
 * combines that password with the identity values, phone and code stored on the host BPActivity,
 * so the host must be a BPActivity or the casts in onClick fail. When the response result is 1, it
 * stores the returned uid, token and phone in preferences. It then starts MainActivity in a
 * cleared task.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.DetailResponse;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;

	private SuperEditText passwordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once per fragment instance and returned again on later calls, so
		// text typed earlier is still there when this step is shown again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_register3, container, false);
		}
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each step sets its own toolbar title on attach and clears the toolbar action listener.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setToolbarTitle("填写密码");
			((BaseActivity) getActivity()).setActionListener(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		passwordEditText = (SuperEditText) view.findViewById(R.id.password);
		passwordEditText.getLabelImage().setVisibility(View.VISIBLE);
		passwordEditText.getLabelText().setVisibility(View.GONE);
		passwordEditText.getPasswordShowSwitch().setVisibility(View.VISIBLE);
		passwordEditText.getEditText().setHint("输入6-12位数字或字母密码");

		// Appends a 12-character limit to the field's existing filters rather than replacing them,
		// so filters already installed on the field stay active.
		InputFilter[] filters = passwordEditText.getEditText().getFilters();
		InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
		newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(12);
		passwordEditText.getEditText().setFilters(newFilters);

		// Text starts hidden, with the show switch set to the hide icon.
		passwordEditText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEditText.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
		passwordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		view.findViewById(R.id.nextButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.nextButton) {
			String password = passwordEditText.getEditText().getText().toString().trim();
			// Only the minimum is checked here, after trimming; the 12-character maximum comes
			// from the filter. For example, "  abcde  " trims to 5 characters and is rejected.
			if (password.length() >= 6) {
				showLoading("绑定手机...");
				// Every argument except the password is read from fields on the host activity, set
				// from the launch intent and the earlier steps.
				ApiClient.apiService.bindPhone(((BPActivity) getActivity()).uid, ((BPActivity) getActivity()).token, ((BPActivity) getActivity()).phone, ((BPActivity) getActivity()).verificationCode, password, ((BPActivity) getActivity()).openId, ((BPActivity) getActivity()).thirdPath)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ApiSubscriber<DetailResponse>(DetailResponse.class) {
							@Override
							public void onSuccess(DetailResponse response) {
								hideLoading();
								// Any result other than 1 only hides the loading indicator, with
								// no toast and no navigation.
								if (1 == response.getResult()) {
									ToastUtils.show(response.getDescription());
									saveUserAndEnterMain(response);
								}
							}
						});
			} else {
				ToastUtils.show("密码太短!");
			}
		}
	}

	/**
	 * Persists the session from the response info, not from the values the flow started with.
	 */
	private void saveUserAndEnterMain(DetailResponse response) {
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_ID", response.getInfo().getUid());
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_TOKEN", response.getInfo().getToken());
		MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_PHONE", response.getInfo().getPhone());
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a fresh task,
		// which removes this flow from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getActivity().startActivity(intent);
		// Passing zeros disables the activity transition animation.
		getActivity().overridePendingTransition(0, 0);
	}
}
