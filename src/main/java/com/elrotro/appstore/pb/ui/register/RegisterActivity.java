/*
 * Runs registration as a list of step fragments: phone, verification code, password, profile and
 * age. Each step is added on showNextStep and shown by replacing the content area. Steps call
 * showNextStep when they are done and write their data into the package-visible fields. Back, from
 * either the toolbar or the device button, can only return from the second step to the first;
 * anywhere else it closes the activity.
 */
package com.elrotro.appstore.pb.ui.register;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;

import java.util.LinkedList;

public class RegisterActivity extends BaseActivity {
    /**
     * Holds the steps reached so far. Its size decides which fragment comes next, and its last
     * element is the one on screen.
     */
    private LinkedList<BaseFragment> steps = new LinkedList<>();
    String phone;
    String code;
    String password;
    int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousStep();
            }
        });
        titleView = (AppCompatTextView) findViewById(R.id.toolbarTitle);
        actionView = findViewById(R.id.toolbarSkip);

        // This first call adds and shows the phone step.
        showNextStep();
    }

    public void showNextStep() {
        // Each size from 0 to 4 adds the matching step. At size 5 nothing more is added and the
        // last step is committed again.
        if (steps.size() == 0) {
            steps.add(new PhoneFragment());
        } else if (steps.size() == 1) {
            steps.add(new VerificationCodeFragment());
        } else if (steps.size() == 2) {
            steps.add(new PasswordFragment());
        }  else if (steps.size() == 3) {
            steps.add(new RegisterProfileFragment());
        }  else if (steps.size() == 4) {
            steps.add(new RegisterAgeFragment());
        }

        if (steps.size() < 6) {
            if (steps.size() == 1) {
                // The first step is shown without animation; later steps slide in.
                getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, steps.get(steps.size() - 1), steps.get(steps.size() - 1).getClass().getName()).commit();
            } else {
                // No back navigation from the third step on
                if (steps.size() >= 3) {
                    // From the password step on, the toolbar back icon is removed. The device back
                    // button still calls goToPreviousStep, which then finishes the activity.
                    toolbar.setNavigationIcon(null);
                    toolbar.setNavigationOnClickListener(null);
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.contentLayout, steps.get(steps.size() - 1), steps.get(steps.size() - 1).getClass().getName()).commit();
            }
        }
    }

    public void goToPreviousStep() {
        // With two steps, the code step is dropped and the phone step, still held in the list with
        // its view, is shown again. With one step, or with three or more, the activity finishes.
        if (steps.size() > 1 && steps.size() < 3) {
            steps.pollLast();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.contentLayout, steps.get(steps.size() - 1), steps.get(steps.size() - 1).getClass().getName()).commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goToPreviousStep();
    }
}
