/*
 * A composite text field built by inflating a layout holding an icon, an editable field, a label,
 * a reveal toggle image and a radio button used as an underline. When the field gains or loses
 * focus, the underline is checked to match and the icon, label and toggle are recoloured. Tapping
 * the toggle switches the field between masked and plain text and swaps the toggle's image.
 * Getters hand out the child views so callers can set text, hints or images themselves.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrotro.appstore.pb.R;

public class SuperEditText extends FrameLayout implements View.OnFocusChangeListener {

    private AppCompatImageView labelImage;

    private AppCompatEditText editText;

    private AppCompatTextView labelText;

    private AppCompatImageView passwordShowSwitch;

    private AppCompatRadioButton line;

    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this frame is what lets the findViewById calls below find the children;
        // each cast requires the layout to declare that id with that widget type.
        LayoutInflater.from(context).inflate(R.layout.layout_super_edittext, this, true);
        labelImage = (AppCompatImageView) findViewById(R.id.labelImage);
        editText = (AppCompatEditText) findViewById(R.id.editText);
        labelText = (AppCompatTextView) findViewById(R.id.labelText);
        passwordShowSwitch = (AppCompatImageView) findViewById(R.id.passwordShowSwitch);
        line = (AppCompatRadioButton) findViewById(R.id.line);

        // The field reports to this view's onFocusChange, so the recolouring follows only the
        // field's focus.
        editText.setOnFocusChangeListener(this);

        passwordShowSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice depends on the current transformation: a null or any non-password
                // method falls to the else branch, so the first tap on an unmasked field masks it.
                if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowSwitch.setImageResource(R.drawable.ic_password_display);
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowSwitch.setImageResource(R.drawable.ic_password_hide);
                }
                // Puts the cursor back at the end of the text after the swap, but only while the
                // field has focus.
                if (editText.hasFocus()) {
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    public AppCompatImageView getLabelImage() {
        return labelImage;
    }

    public AppCompatTextView getLabelText() {
        return labelText;
    }

    public AppCompatImageView getPasswordShowSwitch() {
        return passwordShowSwitch;
    }

    public AppCompatRadioButton getLine() {
        return line;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A single flag drives all four views: focused gives the underline a checked state and one
        // shared colour for both images and the label. Unfocused gives the images and the label
        // two different colours. SRC_ATOP tints only the images' painted pixels, so their shapes
        // keep their transparency.
        line.setChecked(hasFocus);
        labelImage.setColorFilter(hasFocus ? 0xFFE86243 : 0xFF000000, PorterDuff.Mode.SRC_ATOP);
        labelText.setTextColor(hasFocus ? 0xFFE86243 : 0xFF5B5B5B);
        passwordShowSwitch.setColorFilter(hasFocus ? 0xFFE86243 : 0xFF000000, PorterDuff.Mode.SRC_ATOP);
    }
}
