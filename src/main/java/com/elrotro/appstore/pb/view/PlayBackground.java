/*
 * Full-size background that cross-fades from one bitmap to the next, using two stacked image views
 * under a fixed color mask. The first bitmap simply appears on the front image; each later one
 * goes to whichever image is not showing and fades in over 150 ms while the other fades from
 * opaque to 0.6 alpha and is then hidden. Which image takes the next bitmap is decided by the
 * front image's alpha, which each fade leaves behind.
 */
package com.elrotro.appstore.pb.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PlayBackground extends FrameLayout {
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    AppCompatImageView frontImage = new AppCompatImageView(getContext());
    AppCompatImageView backImage = new AppCompatImageView(getContext());
    ObjectAnimator fadeOutAnimator;
    ObjectAnimator fadeInAnimator;
    public PlayBackground(Context context) {
        super(context);
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children are drawn in the order they are added, so backImage lies beneath frontImage and
        // the mask added next covers both.
        addView(backImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(frontImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        View maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(maskView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // Both images start hidden; setImageBitmap treats both being GONE as the first call.
        backImage.setVisibility(GONE);
        frontImage.setVisibility(GONE);
    }

    public PlayBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(frontImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        View maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(maskView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        backImage.setVisibility(GONE);
        frontImage.setVisibility(GONE);
    }

    public PlayBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(frontImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        View maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#B0000000"));
        addView(maskView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        backImage.setVisibility(GONE);
        frontImage.setVisibility(GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // First bitmap: no fade, the front image is just shown.
        if (frontImage.getVisibility() == GONE && backImage.getVisibility() == GONE) {
            frontImage.setImageBitmap(bitmap);
            frontImage.setVisibility(VISIBLE);
        } else {
            // Cancelling ends any fade still running; ObjectAnimator then also calls
            // onAnimationEnd, so the view that was fading out is hidden at once before the new
            // fades start.
            if (fadeOutAnimator != null) {
                fadeOutAnimator.cancel();
            }
            if (fadeInAnimator != null) {
                fadeInAnimator.cancel();
            }
            // The front image is left below full alpha after it has been faded out, so alpha below
            // 1 means the back image is the one on screen and the front takes the new bitmap.
            // Trace: call 2 sees alpha 1 and loads the back; call 3 sees 0.6 and loads the front;
            // call 4 sees 1 again.
            if (frontImage.getAlpha() < 1) {
                frontImage.setImageBitmap(bitmap);
                frontImage.setVisibility(VISIBLE);
                // The back image is left at 0.6 alpha after this fade; the other branch fades it
                // in from 0.6 when it is used again.
                fadeOutAnimator = ObjectAnimator.ofFloat(backImage,"alpha",1,0.6f);
                fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only at the end, so the old picture stays beneath the front image
                        // while the front fades in.
                        backImage.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fadeOutAnimator.setDuration(150);
                fadeOutAnimator.start();
                fadeInAnimator = ObjectAnimator.ofFloat(frontImage,"alpha",0.6f,1);
                fadeInAnimator.setDuration(150);
                fadeInAnimator.start();
            } else {
                // The front image is opaque and on top, so the new bitmap goes beneath it; fading
                // the front to 0.6 lets the back show through before the front is hidden.
                backImage.setImageBitmap(bitmap);
                backImage.setVisibility(VISIBLE);
                fadeOutAnimator = ObjectAnimator.ofFloat(frontImage,"alpha",1, 0.6f);
                fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Leaves frontImage at 0.6 alpha, which the next call's alpha check reads
                        // to pick the front image.
                        frontImage.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fadeOutAnimator.setDuration(150);
                fadeOutAnimator.start();
                fadeInAnimator = ObjectAnimator.ofFloat(backImage,"alpha",0.6f,1);
                fadeInAnimator.setDuration(150);
                fadeInAnimator.start();
            }
        }
    }
}
