package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for com.github.ybq.android.spinkit.sprite.Sprite (Android-SpinKit, not served): an
 * animated drawable. A style subclass draws itself at the animation's current fraction (0..1, looping);
 * start() and stop() run and halt the loop.
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private float fraction;

    protected Sprite(long durationMillis) {
        // Every sprite keeps this grey, with no setColor; the library's Sprite can be recolored
        // through setColor.
        paint.setColor(0xFF9E9E9E);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
    }

    /** Draws the style at the given fraction of its loop. */
    protected abstract void draw(Canvas canvas, float fraction);

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, fraction);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
