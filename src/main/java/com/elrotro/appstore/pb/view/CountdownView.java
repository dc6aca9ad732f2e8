/*
 * A text view drawn on top of a filled, anti-aliased red circle. onMeasure grows the view to a
 * square using its larger side, so the circle drawn in draw fills it and the text sits over it.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CountdownView extends AppCompatTextView {
    private Paint circlePaint = new Paint();

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 如果view的宽高不等则改为正方形 用于绘制圆形的时候需要
        if (getMeasuredWidth() != getMeasuredHeight()) {
            // Example: a measured size of 80x40 becomes 80x80.
            int viewW = Math.max(getMeasuredWidth(), getMeasuredHeight());// 丢弃掉一个 用最大的值作为宽高
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = viewW;
            layoutParams.width = viewW;
            // setLayoutParams requests a new layout, so the square size takes effect on the next
            // measure pass; it needs existing layout params from a parent.
            setLayoutParams(layoutParams);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is drawn before super.draw so the text appears on top; its radius is half the
        // width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, circlePaint);
        super.draw(canvas);
    }
}
