/*
 * First step of the binding flow: it takes a phone number, stores it on the host BPActivity and
 * asks the activity to show the next step. It reuses a registration layout, hiding that layout's
 * two clause views.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
import android.os.Bundle;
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

public class PhoneInputFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;

	private AppCompatTextView clauseText;

	private SuperEditText phoneEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All setup sits inside the null check, so the length filter is appended only once per
		// fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_register1, container, false);
			clauseText = (AppCompatTextView) rootView.findViewById(R.id.clause2);
			clauseText.setVisibility(View.GONE);
			rootView.findViewById(R.id.clause1).setVisibility(View.GONE);
			phoneEditText = (SuperEditText) rootView.findViewById(R.id.phone);
			phoneEditText.getPasswordShowSwitch().setVisibility(View.GONE);
			//限制11位手机号码
			InputFilter[] filters = phoneEditText.getEditText().getFilters();
			// Appends an 11-character limit to the existing filters rather than replacing them.
			InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
			newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(11);
			phoneEditText.getEditText().setFilters(newFilters);
			//输入数字
			phoneEditText.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
			rootView.findViewById(R.id.nextButton).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setToolbarTitle("绑定手机");
			((BaseActivity) getActivity()).setActionListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextButton) {
			String phone = phoneEditText.getEditText().getText().toString();
			// Only the length is checked: exactly 11 characters, with no check that each one is a
			// digit.
			if (phone.length() == 11) {
				// The phone is stored before showNextStep, so the code step can read it when its
				// view is created.
				if (getActivity() != null && getActivity() instanceof BPActivity) {
					((BPActivity) getActivity()).phone = phone;
					((BPActivity) getActivity()).showNextStep();
				}
			} else {
				ToastUtils.show("手机号码格式错误！");
			}
		}
	}
}
