/*
 * First reset step: takes an 11-character phone number, stores it in
 * ForgetPasswordActivity.phoneNumber and asks that activity for the next step. The view is built
 * once and kept in rootView, so going back to this step reuses the same field and its typed text.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener
{
	private SuperEditText phoneInput;

	private View rootView;

	private AppCompatTextView clause2Text;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The view is built on the first call and returned as is afterwards.
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.fragment_register1, container, false);

			clause2Text = (AppCompatTextView)rootView.findViewById(R.id.clause2);
			clause2Text.setVisibility(View.GONE);

			(rootView.findViewById(R.id.clause1)).setVisibility(View.GONE);

			phoneInput = (SuperEditText)rootView.findViewById(R.id.phone);
			phoneInput.getPasswordShowSwitch().setVisibility(View.GONE);

			// Appends an 11-character length filter while keeping whatever filters the field
			// already has.
			InputFilter[] filters = phoneInput.getEditText().getFilters();
			filters = Arrays.copyOf(filters, filters.length + 1);
			filters[filters.length - 1] = new InputFilter.LengthFilter(11);
			phoneInput.getEditText().setFilters(filters);
			phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

			rootView.findViewById(R.id.nextButton).setOnClickListener(this);
		}

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Sets this step's toolbar title and clears any toolbar action handler on attach.
		if(getActivity()!=null&&getActivity() instanceof BaseActivity)
		{
			((BaseActivity)getActivity()).setToolbarTitle("忘记密码");
			((BaseActivity)getActivity()).setActionListener(null);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nextButton:

				String phoneNum = phoneInput.getEditText().getText().toString();
				// Only the length is checked; the phone input type changes the keyboard, not what
				// counts as valid.
				if (phoneNum.length() == 11)
				{
					// With any other host the number is not stored and the step does not advance.
					if(getActivity()!=null&&getActivity() instanceof ForgetPasswordActivity) {
						((ForgetPasswordActivity) getActivity()).phoneNumber = phoneNum;
						((ForgetPasswordActivity) getActivity()).showStep();
					}
				}
				else
				{
					ToastUtils.show("手机号码格式错误！");
				}
				break;
		}
	}
}
