/*
 * Hosts a three-step password reset: phone entry, code check, then a new password, each a fragment
 * kept in fragmentStack and shown in contentLayout. Each step calls showStep to move on and leaves
 * its input in phoneNumber or verifyCode for later steps to read. Toolbar back and the system back
 * button both call goBack, which returns one step or closes the screen from the first step.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;

import java.util.LinkedList;

public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * The fragments shown so far in order; the last one is on screen, and the size is the current
	 * step count.
	 */
	private LinkedList<BaseFragment> fragmentStack = new LinkedList<>();

	/**
	 * Written by RegisterPhoneFragment, then read by the code and password steps.
	 */
	String phoneNumber;
	/**
	 * Written by VerifyCodeFragment and sent along with the new password.
	 */
	String verifyCode;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_management);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleView = (AppCompatTextView) findViewById(R.id.toolbarTitle);
		actionView = findViewById(R.id.toolbarSkip);


		showStep();
	}

	/**
	 * The stack size picks the next fragment: 0 adds the phone step, 1 the code step, 2 the
	 * password step; at 3 nothing is added and the top fragment is shown again.
	 */
	public void showStep() {
		if (fragmentStack.size() == 0) {
			fragmentStack.add(new RegisterPhoneFragment());
		} else if (fragmentStack.size() == 1) {
			fragmentStack.add(new VerifyCodeFragment());
		} else if (fragmentStack.size() == 2) {
			fragmentStack.add(new SetPasswordFragment());
		}
		if (fragmentStack.size() < 4) {
			// The first step appears without animation and later steps slide in; each fragment is
			// tagged with its class name.
			if (fragmentStack.size() == 1) {
				getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get
						(fragmentStack.size() - 1).getClass().getName()).commit();
			} else {
				getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id
						.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
						.commit();
			}
		}
	}

	/**
	 * Drops the top step and shows the one below with the same slide; the dropped fragment is
	 * discarded, so moving forward again makes a new instance. With one step left, the activity
	 * finishes.
	 */
	public void goBack() {
		if (fragmentStack.size() > 1) {
			fragmentStack.pollLast();
			getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id
					.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName()).commit();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
