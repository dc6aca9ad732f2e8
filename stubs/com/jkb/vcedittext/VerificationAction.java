package com.jkb.vcedittext;

/**
 * Stand-in for com.jkb.vcedittext.VerificationAction (VerificationCodeEditText, not served): the
 * listener a VerificationCodeEditText reports to.
 */
public interface VerificationAction {

    interface OnVerificationCodeChangedListener {
        /** Called on every change of the text, with the TextWatcher.onTextChanged arguments. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** Called when the text reaches the field's figure count. */
        void onInputCompleted(CharSequence s);
    }
}
