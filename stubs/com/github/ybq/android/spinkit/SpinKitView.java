package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Wave;

/**
 * Stand-in for com.github.ybq.android.spinkit.SpinKitView (Android-SpinKit, not served): an
 * indeterminate ProgressBar whose drawable is a Sprite. It starts with a Wave until another sprite
 * is set.
 */
public class SpinKitView extends ProgressBar {
    private Sprite sprite;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No SpinKit_Style or SpinKit_Color attribute is read here, so every view starts as a grey
        // Wave; the library's view applies both.
        setIndeterminate(true);
        setIndeterminateDrawable(new Wave());
    }

    /** The ProgressBar starts and stops the sprite as it shows and hides; a replaced one stops. */
    public void setIndeterminateDrawable(Sprite d) {
        if (sprite != null) {
            sprite.stop();
        }
        super.setIndeterminateDrawable(d);
        sprite = d;
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return sprite;
    }
}
