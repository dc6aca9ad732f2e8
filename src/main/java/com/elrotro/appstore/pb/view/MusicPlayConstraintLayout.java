/*
 * ConstraintLayout that, once inflated, holds a reference to its LrcView child and counts how many
 * times it is measured.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.elrotro.appstore.pb.R;

import me.wcy.lrcview.LrcView;

public class MusicPlayConstraintLayout extends ConstraintLayout {
    LrcView lrcView;
    int measureCount = 0;
    public MusicPlayConstraintLayout(Context context) {
        super(context);
    }

    public MusicPlayConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child with id R.id.LrcView must be an LrcView for this cast to succeed; if no child
        // has that id the field stays null.
        lrcView = (LrcView) findViewById(R.id.LrcView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grows by one on every onMeasure call, counted after the superclass has finished its
        // measure pass.
        measureCount++;
    }
}
