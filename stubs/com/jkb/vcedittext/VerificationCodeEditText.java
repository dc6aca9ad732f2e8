package com.jkb.vcedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.elrotro.appstore.pb.R;

/**
 * Stand-in for com.jkb.vcedittext.VerificationCodeEditText (not served): a digits-only field that
 * takes at most its figure count of characters (the figures attribute; 6, the length of the
 * server's codes, when the layout gives none). Its listener hears every change, and hears
 * onInputCompleted when the text reaches the figure count.
 */
public class VerificationCodeEditText extends AppCompatEditText {
    private static final int DEFAULT_FIGURES = 6;

    private final int figures;
    private VerificationAction.OnVerificationCodeChangedListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerCodeEditText);
        // Only the figures attribute is read here. The library's other attributes, such as the
        // margin between figures and the bottom-line colours, are ignored, and the field draws as
        // a plain EditText rather than one cell per figure.
        figures = a.getInteger(R.styleable.VerCodeEditText_figures, DEFAULT_FIGURES);
        a.recycle();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onVerCodeChanged(s, start, before, count);
                }
                // The change callback may have removed the listener.
                if (listener != null && s.length() == figures) {
                    listener.onInputCompleted(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnVerificationCodeChangedListener(VerificationAction.OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }
}
