package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Stand-in for com.github.ybq.android.spinkit.style.Wave (Android-SpinKit, not served): five bars
 * that stretch one after another, as a wave running left to right.
 */
public class Wave extends Sprite {
    private static final int BARS = 5;

    public Wave() {
        super(1200);
    }

    @Override
    protected void draw(Canvas canvas, float fraction) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float barWidth = size / (BARS * 1.5f);
        float left = bounds.centerX() - (barWidth * BARS + barWidth / 2 * (BARS - 1)) / 2;
        for (int i = 0; i < BARS; i++) {
            // Each bar peaks 0.1 of the loop after the one before it, in a pulse lasting 0.4.
            float phase = fraction - i * 0.1f;
            if (phase < 0) {
                phase += 1f;
            }
            float scale = phase < 0.4f ? 0.4f + 0.6f * (1f - Math.abs(phase - 0.2f) / 0.2f) : 0.4f;
            float half = size * scale / 2;
            float x = left + i * barWidth * 1.5f;
            canvas.drawRect(x, bounds.centerY() - half, x + barWidth, bounds.centerY() + half, paint);
        }
    }
}
