/*
 * First registration step: it takes an 11-character phone number, stores it on RegisterActivity
 * and advances to the verification step. It also builds a clause line whose two coloured parts
 * open the agreement and privacy pages in H5WebViewActivity when tapped.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class PhoneFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private SuperEditText phoneInput;
    private AppCompatTextView clauseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance. RegisterActivity keeps this fragment in its step
        // list, so returning to it shows the same view with the number still filled in.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register1, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Sets this step's toolbar title and clears any toolbar action.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("注册星河");
            ((BaseActivity) getActivity()).setActionListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clauseText = (AppCompatTextView) view.findViewById(R.id.clause2);
        phoneInput = (SuperEditText) view.findViewById(R.id.phone);
        phoneInput.getPasswordShowSwitch().setVisibility(View.GONE);

        // 限制长度
        InputFilter[] filters = phoneInput.getEditText().getFilters();
        // Appends an 11-character limit to the field's existing filters instead of replacing them.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(11);
        phoneInput.getEditText().setFilters(newFilters);
        // The phone input type brings up the phone keypad.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

        view.findViewById(R.id.nextButton).setOnClickListener(this);

        // The text is 4 + 1 + 4 characters long. The first part spans offsets 0 to 4 and the last
        // part spans 5 to 9, which is why the second pair of spans uses those fixed offsets.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("星河协议");
        spannableStringBuilder.append("与");
        spannableStringBuilder.append("隐私条款");

        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(0xffe86243);
        // Each part pairs a ClickableSpan for the tap with a ForegroundColorSpan for the colour,
        // and both cover the same range.
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // 协议
                H5WebViewActivity.start(getActivity(), "http://www.picturebooks.example:80/myhtml/shopMall/html/agreement.html");
            }
        }, 0, "星河协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(agreementColorSpan, 0, "星河协议".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(0xffe86243);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 隐私条款
                H5WebViewActivity.start(getActivity(), "http://www.picturebooks.example:80/myhtml/shopMall/html/privacy.html");
            }
        }, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyColorSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clauseText.setText(spannableStringBuilder);
        // LinkMovementMethod is what lets the clickable spans receive taps; the view itself is
        // kept unfocusable.
        clauseText.setMovementMethod(LinkMovementMethod.getInstance());
        clauseText.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton) {
            String phoneNumber = phoneInput.getEditText().getText().toString();
            // Only the length is checked. Exactly 11 characters passes and anything shorter shows
            // the error; longer input is blocked by the filter.
            if (phoneNumber.length() == 11) {
                // The number is stored on the activity so the next step can display it and send
                // the code to it.
                if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                    ((RegisterActivity) getActivity()).showNextStep();
                    ((RegisterActivity) getActivity()).phone = phoneNumber;
                }
            } else {
                Toast.makeText(MBKApplication.instance, "手机号码格式错误！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
