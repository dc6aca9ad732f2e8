/*
 * Adds no behaviour. Only the XML inflation constructor exists, so code cannot create the field
 * from a Context alone.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The nickname field of the registration profile step, inflated from XML.
 */
public class NicknameAppCompatEditText extends AppCompatEditText {

    public NicknameAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
