/*
 * Runs a three-step phone binding flow: phone number entry, then verification code, then password,
 * with each step a fragment shown in contentLayout. The identity values come from the launch
 * intent, or from the saved bundle when the activity is recreated. Each fragment writes its result
 * into this activity's package-visible fields, and the last step reads them all. showNextStep
 * pushes the next step onto an in-memory list and shows it. Both the toolbar back icon and the
 * back button go through goBack, which pops one step and finishes the activity once only the first
 * step remains.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;

import java.util.LinkedList;

/**
 * Bind Phone Activity
 */

public class BPActivity extends BaseActivity {

	/**
	 * Identity values sent by PasswordFragment with the bind request; these four are written to
	 * the saved bundle in onSaveInstanceState.
	 */
	String uid;
	String token;
	String openId;
	String thirdPath;

	/**
	 * Filled in by PhoneInputFragment and VerificationCodeFragment as each of those steps
	 * completes.
	 */
	String phone;
	String verificationCode;

	/**
	 * Steps in the order they were shown; the last element is the visible fragment, and the size
	 * stays between 0 and 3.
	 */
	private LinkedList<BaseFragment> fragmentStack = new LinkedList<>();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", uid);
		outState.putString("token", token);
		outState.putString("openId", openId);
		outState.putString("thirdPath", thirdPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start each value comes from the extras put by start; on recreation it comes
		// from the bundle written in onSaveInstanceState.
		uid = savedInstanceState == null ? getIntent().getStringExtra("uid") : savedInstanceState.getString("uid");
		token = savedInstanceState == null ? getIntent().getStringExtra("token") : savedInstanceState.getString("token");
		openId = savedInstanceState == null ? getIntent().getStringExtra("openId") : savedInstanceState.getString("openId");
		thirdPath = savedInstanceState == null ? getIntent().getStringExtra("thirdPath") : savedInstanceState.getString("thirdPath");

		setContentView(R.layout.activity_account_management);
		// toolbar, titleView and actionView are not declared in this class, so these assignments
		// set inherited BaseActivity fields.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		titleView = (AppCompatTextView) findViewById(R.id.toolbarTitle);
		actionView = findViewById(R.id.toolbarSkip);

		// The list starts empty, so this first call adds and shows the phone input step.
		showNextStep();
	}

	/**
	 * The current list size picks the step to add: 0 adds phone input, 1 adds code entry, 2 adds
	 * password, and a size of 3 adds nothing.
	 */
	public void showNextStep() {
		if (fragmentStack.size() == 0) {
			fragmentStack.add(new PhoneInputFragment());
		} else if (fragmentStack.size() == 1) {
			fragmentStack.add(new VerificationCodeFragment());
		} else if (fragmentStack.size() == 2) {
			fragmentStack.add(new PasswordFragment());
		}
		if (fragmentStack.size() < 4) {
			if (fragmentStack.size() == 1) {//first fragment: no custom animation
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
						.replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
						.commit();
			}
		}
	}

	/**
	 * Pops the visible step and shows the one before it again. For example, at size 2 (code entry)
	 * the pop leaves phone input shown, using the same slide animations as forward moves.
	 */
	public void goBack() {
		if (fragmentStack.size() > 1) {
			fragmentStack.pollLast();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
					.replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
					.commit();
		} else {
			// Only the first step is left, so going back closes the whole flow.
			finish();
		}
	}

	/**
	 * Launch helper; the extra keys must match the ones read in onCreate.
	 */
	public static void start(Activity context, String uid, String token, String openId, String thirdPath) {
		Intent intent = new Intent(context, BPActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("token", token);
		intent.putExtra("openId", openId);
		intent.putExtra("thirdPath", thirdPath);
		context.startActivity(intent);
	}

	/**
	 * Hardware back follows the same step-by-step path as the toolbar icon instead of leaving the
	 * activity directly.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}
}
