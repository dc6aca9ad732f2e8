/*
 * Last reset step: reads a new password and sends it with the phone number and code held by
 * ForgetPasswordActivity to forgetUserPassword. The request runs on an IO thread and its result
 * comes back on the main thread, where result 1 finishes the activity. The view is inflated once
 * into rootView, but onViewCreated configures the field each time the view is attached.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener
{
	private SuperEditText passwordInput;

	private View rootView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Reuses the inflated view when the fragment is shown again.
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.fragment_register3, container, false);
		}
		return rootView;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(getActivity()!=null&&getActivity() instanceof BaseActivity)
		{
			((BaseActivity)getActivity()).setToolbarTitle("填写密码");
			((BaseActivity)getActivity()).setActionListener(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		passwordInput = (SuperEditText)view.findViewById(R.id.password);
		passwordInput.getLabelImage().setVisibility(View.VISIBLE);
		passwordInput.getLabelText().setVisibility(View.GONE);
		passwordInput.getPasswordShowSwitch().setVisibility(View.VISIBLE);
		passwordInput.getEditText().setHint("输入6-12位数字或字母密码");
		// Adds a 12-character cap alongside existing filters; with the 6-character check in
		// onClick, a password of 6 to 12 characters passes.
		InputFilter[] filters = passwordInput.getEditText().getFilters();
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = new InputFilter.LengthFilter(12);
		passwordInput.getEditText().setFilters(filters);
		// The field starts masked, with the hide icon on the visibility toggle.
		passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
		passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		view.findViewById(R.id.nextButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nextButton:
				// Trimmed before the length check, so "  abc12 " counts as 5 characters and is
				// rejected.
				String password = passwordInput.getEditText().getText().toString().trim();
				if(password.length()>=6)
				{
					showLoading("保存密码...");
					// Casts the host without checking it, so this fragment only works inside
					// ForgetPasswordActivity.
					ApiClient.apiService.forgetUserPassword(((ForgetPasswordActivity)getActivity()).phoneNumber,password,((ForgetPasswordActivity) getActivity()).verifyCode)
					                    .subscribeOn(rx.schedulers.Schedulers.io())
					                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					                    .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
						                    @Override
						                    public void onSuccess(BaseResponse baseResponse) {
							                    hideLoading();
							                    // Only result 1 shows the server's description and
							                    // closes the flow; any other result here just hides
							                    // the loading indicator.
							                    if(1==baseResponse.getResult())
							                    {
								                    ToastUtils.show(baseResponse.getDescription());
								                    if (getActivity() != null) {
									                    getActivity().finish();
								                    }
							                    }
						                    }
					                    });
				}
				else
				{
					// Shown when the trimmed password is shorter than 6 characters.
					ToastUtils.show("密码太短!");
				}
				break;
		}
	}
}
