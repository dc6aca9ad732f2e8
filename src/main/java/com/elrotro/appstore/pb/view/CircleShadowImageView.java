/*
 * Draws an image view on a filled circle of the given color with a drop shadow. From Lollipop on,
 * the shadow is view elevation. On earlier versions it is a paint shadow layer drawn in software
 * plus ShadowOvalShape's radial gradient ring, and the padding and measured size grow by
 * shadowRadius on each side. Animation start and end are passed on to an optional listener.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;

class CircleShadowImageView extends AppCompatImageView {

    private Animation.AnimationListener animationListener;
    int shadowRadius;

    CircleShadowImageView(Context context, final int color) {
        super(context);
        // Sizes are dp values scaled by density and truncated. At density 2 the y offset is 3 px,
        // shadowRadius is 7 px and the elevation is 8 px; the x offset is always 0.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int xOffset = (int) (0f * density);
        final int yOffset = (int) (1.75f * density);
        shadowRadius = (int) (3.5f * density);
        final ShapeDrawable circle;
        if (isLollipop()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, density * 4);
        } else {
            OvalShape oval = new ShadowOvalShape(shadowRadius);
            circle = new ShapeDrawable(oval);
            // A software layer on the view lets the shadow layer set on the paint just below be
            // drawn around the circle.
            setLayerType(View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, xOffset, yOffset, 0x1E000000);
            // The padding keeps the image inside the inner circle, which draw() shrinks by
            // shadowRadius.
            final int padding = shadowRadius;
            setPadding(padding, padding, padding, padding);
        }
        circle.getPaint().setColor(color);
        ViewCompat.setBackground(this, circle);
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before Lollipop the shadow lies outside the content, so each dimension grows by two
        // radii: a 40 px measure at density 2 becomes 54 px.
        if (!isLollipop()) {
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Recolors the circle's paint instead of replacing the background. If the background is not a
     * ShapeDrawable, the call does nothing.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    private class ShadowOvalShape extends OvalShape {
        private RadialGradient shadowGradient;
        private Paint shaderPaint = new Paint();

        ShadowOvalShape(int shadowRadius) {
            CircleShadowImageView.this.shadowRadius = shadowRadius;
            // rect() is still empty here, so the first gradient is centered at 0. onResize
            // rebuilds it once the drawable has bounds.
            updateShader((int) rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateShader((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Both circles are centered on the view and sized from its width, not from the shape's
            // bounds. The inner circle, filled with the drawable's paint color, is shadowRadius
            // smaller, leaving a gradient ring that wide.
            final int viewWidth = CircleShadowImageView.this.getWidth();
            final int viewHeight = CircleShadowImageView.this.getHeight();
            // Draw the shadow
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, shaderPaint);
            // Draw the circle
            canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                    (viewWidth / 2) - shadowRadius, paint);
        }

        private void updateShader(int width) {
            // Calculate the radius
            int radius = width / 2;
            // Generate our shader
            shadowGradient = new RadialGradient(radius, radius,
                    shadowRadius, new int[]{0x3D000000, Color.TRANSPARENT}, null,
                    Shader.TileMode.CLAMP);
            // Set it to our Paint
            shaderPaint.setShader(shadowGradient);
        }
    }
}
