/*
 * Collects a nickname and a gender, saves them, and then asks RegisterActivity to show its next
 * step. The gender is not kept in a field but in the views' scale. The chosen option is centred
 * and scaled to 1.1, and the other is scaled to 0.9 and pinned beside it. The next button reads
 * sexBoyView's scale to decide which is selected. After a non-empty nickname check, it stores the
 * gender on the activity and posts petName and gender via saveUserInfo, advancing only on result
 * 1. The toolbar action skips straight to the next step without saving.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableMap;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.NicknameAppCompatEditText;

public class RegisterProfileFragment extends BaseFragment implements View.OnClickListener {

    View sexGirlView;
    View sexBoyView;
    NicknameAppCompatEditText nicknameEditText;
    private View rootView;

    public RegisterProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are set up only on the first inflate; later calls reuse the cached
        // root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register4, container, false);
            sexGirlView = rootView.findViewById(R.id.sexGirl);
            sexBoyView = rootView.findViewById(R.id.sexBoy);
            sexGirlView.setOnClickListener(this);
            sexBoyView.setOnClickListener(this);
            // Selecting boy up front ensures one option is always enlarged, so gender has a value
            // even if the user never taps.
            onClick(sexBoyView);
            nicknameEditText = rootView.findViewById(R.id.nikenameEditText);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The next button listener is attached here, so it is set again each time the view is
        // created.
        view.findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sexGirl: {
                // Constraining all four sides to the parent centres the selected girl option.
                ConstraintLayout.LayoutParams sexGirlParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                sexGirlParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                sexGirlParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                sexGirlParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                sexGirlParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                sexGirlView.setLayoutParams(sexGirlParams);
                sexGirlView.setScaleY(1.1f);
                sexGirlView.setScaleX(1.1f);

                ConstraintLayout.LayoutParams sexBoyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                sexBoyParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                sexBoyParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // The unselected boy option sits to the right of the girl with a 20 px left
                // margin.
                sexBoyParams.leftToRight = sexGirlView.getId();
                sexBoyParams.leftMargin = 20;
                sexBoyView.setLayoutParams(sexBoyParams);
                // A scale below 1 marks the option as unselected; the nextButton case relies on
                // scale > 1 for the selected one.
                sexBoyView.setScaleY(0.9f);
                sexBoyView.setScaleX(0.9f);
            }
            break;
            case R.id.sexBoy: {
                // Mirror of the girl case: boy is centred and enlarged, girl is shrunk and placed
                // to its left.
                ConstraintLayout.LayoutParams sexBoyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                sexBoyParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                sexBoyParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                sexBoyParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                sexBoyParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                sexBoyView.setLayoutParams(sexBoyParams);
                sexBoyView.setScaleY(1.1f);
                sexBoyView.setScaleX(1.1f);

                ConstraintLayout.LayoutParams sexGirlParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                sexGirlParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                sexGirlParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // The girl option sits to the left of the boy with a 20 px right margin.
                sexGirlParams.rightToLeft = sexBoyView.getId();
                sexGirlParams.rightMargin = 20;
                sexGirlView.setLayoutParams(sexGirlParams);
                sexGirlView.setScaleY(0.9f);
                sexGirlView.setScaleX(0.9f);
            }
            break;
            case R.id.nextButton:
                // The check is required because the branch writes RegisterActivity fields and
                // calls showNextStep on it.
                if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                    // The nickname is trimmed first, so whitespace-only input counts as empty: a
                    // toast is shown and no request is sent.
                    if (TextUtils.isEmpty(nicknameEditText.getText().toString().trim())) {
                        ToastUtils.show("输入昵称");
                        ((RegisterActivity) getActivity()).code = nicknameEditText.getText().toString().trim();
                        return;
                    }
                    // 被放大的一方即为选中的性别
                    ((RegisterActivity) getActivity()).gender = sexBoyView.getScaleX() > 1 ? 1 : 0;
                    // The loading indicator stays up until onSuccess hides it.
                    showLoading("保存用户信息...");
                    // The gender is sent as "1" when the boy option is enlarged and "0" otherwise.
                    // With the default preselection (boy at 1.1), the body is {petName: name,
                    // gender: "1"}.
                    ApiClient.apiService.saveUserInfo(ImmutableMap.of("petName",
                            nicknameEditText.getText().toString().trim(), "gender", sexBoyView.getScaleX() > 1 ? "1" : "0")).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            // Only result 1 advances; other results just dismiss the loading
                            // indicator.
                            if (1 == response.getResult() && getActivity() != null) {
                                ((RegisterActivity) getActivity()).showNextStep();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host gets the title and the skip action.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("完善信息");
            ((BaseActivity) getActivity()).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip action advances without sending the nickname or gender.
                    if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                        ((RegisterActivity) getActivity()).showNextStep();
                    }
                }
            });
        }
    }
}
