/*
 * Third registration step: it collects a password of 6 to 12 characters, saves it for the user id
 * and token held in preferences, and tells RegisterActivity to move on when the server answers
 * with result 1. The upper limit comes from an input filter and the lower limit from a check on
 * click. The base fragment's loading dialog is shown while the request runs.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private SuperEditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance and then reused, so text already
        // typed is kept if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register3, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Sets this step's toolbar title and clears any toolbar action left by another step.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("填写密码");
            ((BaseActivity) getActivity()).setActionListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordInput = (SuperEditText) view.findViewById(R.id.password);
        passwordInput.getLabelImage().setVisibility(View.VISIBLE);
        passwordInput.getLabelText().setVisibility(View.GONE);
        passwordInput.getPasswordShowSwitch().setVisibility(View.VISIBLE);
        passwordInput.getEditText().setHint("输入6-12位数字或字母密码");

        // 限制长度
        InputFilter[] filters = passwordInput.getEditText().getFilters();
        // Copies the existing filters and adds a 12-character LengthFilter at the end, so filters
        // already on the field keep working.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(12);
        passwordInput.getEditText().setFilters(newFilters);
        // The field starts with the password hidden, which matches the hide icon set on the show
        // switch.
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.getPasswordShowSwitch().setImageResource(R.drawable.ic_password_hide);
        passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        view.findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton) {
            // Concatenating with an empty string turns the Editable into a String.
            String password = passwordInput.getEditText().getText() + "";
            // Accepts 6 to 12 characters. For example, 5 characters shows the error toast and 6
            // sends the request; more than 12 cannot be typed because of the filter.
            if (password.length() >= 6) {
                showLoading("保存密码...");
                // The user id and token are read from preferences that the verification step
                // writes after a successful registration.
                ApiClient.apiService.updateUserPasswrod(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID"),
                        passwordInput.getEditText().getText().toString(),
                        MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_TOKEN"))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse>(BaseResponse.class) {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                hideLoading();
                                // Only result 1 advances the flow. Any other result just hides the
                                // loading dialog and leaves the user on this step.
                                if (1 == response.getResult()) {
                                    if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                                        ((RegisterActivity) getActivity()).showNextStep();
                                    }
                                }
                            }
                        });
            } else {
                Toast.makeText(MBKApplication.instance, "密码太短!" + passwordInput.getEditText().getText(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
