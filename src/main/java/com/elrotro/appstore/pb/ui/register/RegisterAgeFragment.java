/*
 * Lets the user pick one of the age levels in a radio group and saves the choice. Pressing next
 * sends it as the "age" field through saveUserInfo on an IO thread and handles the reply on the
 * main thread. A result of 1 restarts MainActivity as a fresh task. The root view is cached, so
 * recreating the view reuses the inflated layout and its listeners. On attach, the host
 * BaseActivity gets a toolbar title and an action listener that goes to MainActivity without
 * saving anything.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.common.collect.ImmutableMap;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.ui.MainActivity;

public class RegisterAgeFragment extends BaseFragment implements View.OnClickListener {

    RadioGroup levelRadioGroup;
    private View rootView;

    public RegisterAgeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root means the lookup and listener wiring run once per fragment instance, not
        // on every onCreateView call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register5, container, false);
            levelRadioGroup = rootView.findViewById(R.id.RadioGroup);
            rootView.findViewById(R.id.nextButton).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.nextButton){
            if (getActivity() != null) {
                showLoading("保存用户信息...");
                // The nested ternary maps the checked id to a string: level1 gives "1" through
                // level4 gives "4", and anything else gives "5", including no selection (-1). For
                // example, with level3 checked the body is {age: "3"}.
                ApiClient.apiService.saveUserInfo(ImmutableMap.of("age",
                        R.id.level1 == levelRadioGroup.getCheckedRadioButtonId() ? "1" : R.id.level2 == levelRadioGroup.getCheckedRadioButtonId() ? "2" : R.id.level3 == levelRadioGroup.getCheckedRadioButtonId() ? "3" : R.id.level4 == levelRadioGroup.getCheckedRadioButtonId() ? "4" : "5")).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // Only result 1 moves on; any other result just hides the loading
                        // indicator. The activity check guards against the fragment having been
                        // detached before the reply arrives.
                        if (1 == response.getResult() && getActivity() != null) {
                            // NEW_TASK with CLEAR_TASK drops the registration screens from the
                            // back stack, so back cannot return to them.
                            startActivity(new Intent(getActivity(), MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            // Zero enter and exit animations make the switch to MainActivity
                            // instant.
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("完善信息");
            ((BaseActivity) getActivity()).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        // Same navigation as a successful save, but the age is not sent.
                        startActivity(new Intent(getActivity(), MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            });
        }
    }
}
