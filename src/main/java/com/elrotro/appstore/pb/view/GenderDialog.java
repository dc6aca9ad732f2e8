/*
 * Lets the user choose between two views, sexBoy and sexGirl. The chosen view is centered and
 * scaled to 1.1, and the other sits beside it at 0.9. The girl view's scale is the only selection
 * state: OK reports 0 when it is above 1 and 1 otherwise, which matches showWithSelection's
 * convention that 1 means boy. Until a layout pass has filled the three slot positions leftX,
 * middleX and rightX, a choice rebuilds the ConstraintLayout params directly. Once the positions
 * are known, a choice animates both views' x and scale between the slots, and the animating flag
 * blocks overlapping switches.
 */
package com.elrotro.appstore.pb.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;

public class GenderDialog extends Dialog implements View.OnClickListener {
    private View girlView;
    private View boyView;
    /**
     * Set only by the listener on the girl view's x animator, for the 300 ms of a switch.
     */
    boolean animating;

    public void setListener(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    OnGenderSelectListener listener;

    public GenderDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_sex);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        girlView = findViewById(R.id.sexGirl);
        boyView = findViewById(R.id.sexBoy);
        girlView.setOnClickListener(this);
        boyView.setOnClickListener(this);

        findViewById(R.id.ConstraintLayout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Slots are recorded only while any of them is still 0; after that, later layout
                // passes leave them unchanged.
                if (leftX == 0 || rightX == 0 || middleX == 0) {
                    if (boyView.getScaleX() > 1) {
                        // With the boy chosen, the boy's x is the center slot (leftX) and the
                        // girl's x is the slot left of center (rightX).
                        GenderDialog.this.leftX = boyView.getX();
                        GenderDialog.this.rightX = girlView.getX();
                        // The right-of-center slot mirrors the left one and assumes equal view
                        // widths: parent 600, width 150, girl at 55 gives middleX = 600 - 55 - 150
                        // = 395.
                        GenderDialog.this.middleX = view.getWidth() - GenderDialog.this.rightX - boyView.getWidth();
                    } else {
                        // With the girl chosen, she holds the center slot (leftX) and the boy the
                        // right-of-center slot (middleX); rightX mirrors the boy's slot.
                        GenderDialog.this.leftX = girlView.getX();
                        GenderDialog.this.middleX = boyView.getX();
                        GenderDialog.this.rightX = view.getWidth() - GenderDialog.this.middleX - boyView.getWidth();
                    }
                }
            }
        });
    }

    /**
     * Slot x positions in parent pixels: leftX is the center, rightX is left of center and middleX
     * is right of center.
     */
    float leftX, rightX, middleX;

    public void showWithSelection(int selection) {
        super.show();
        // A preset of 1 chooses the boy, and any other value chooses the girl. On the first show
        // this goes through the rebuild path; on later shows it animates only if the choice
        // changes.
        if (1 == selection) {
            onClick(boyView);
        } else {
            onClick(girlView);
        }
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (Math.min(size.x, size.y) * 0.9f);
        // Height is three quarters of the width, which is 90% of the shorter screen side.
        layoutParams.height = layoutParams.width * 3 / 4;
        getWindow().setAttributes(layoutParams);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.okButton:
                dismiss();
                if (listener != null) {
                    // The girl's scale above 1 means she is chosen and gives 0; otherwise 1 is
                    // reported.
                    listener.onSelected(girlView.getScaleX() > 1 ? 0 : 1);
                }
                break;
            case R.id.sexBoy:
                if (leftX == 0 || rightX == 0 || middleX == 0) {
                    // Boy is constrained to all four parent edges, which centers him, and is
                    // enlarged.
                    ConstraintLayout.LayoutParams boyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    boyParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyView.setLayoutParams(boyParams);
                    boyView.setScaleY(1.1f);
                    boyView.setScaleX(1.1f);

                    ConstraintLayout.LayoutParams girlParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    girlParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    girlParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    // Girl is pinned 20 px to the left of the boy and shrunk.
                    girlParams.rightToLeft = boyView.getId();
                    girlParams.rightMargin = 20;
                    girlView.setLayoutParams(girlParams);
                    girlView.setScaleY(0.9f);
                    girlView.setScaleX(0.9f);
                } else if (!animating && boyView.getScaleX() <= 1) {
                    // Girl slides from the center slot to the left-of-center slot while the boy
                    // moves from the right slot to the center; the scales swap between 0.9 and
                    // 1.1.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(girlView, "x", leftX, rightX).setDuration(300);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    // All six animators start together with the same 300 ms duration, so the views
                    // arrive at the same time.
                    animator.start();
                    ObjectAnimator.ofFloat(boyView, "x", middleX, leftX).setDuration(300).start();
                    ObjectAnimator.ofFloat(girlView, "scaleY", 1.1f, 0.9f).setDuration(300).start();
                    ObjectAnimator.ofFloat(girlView, "scaleX", 1.1f, 0.9f).setDuration(300).start();
                    ObjectAnimator.ofFloat(boyView, "scaleY", 0.9f, 1.1f).setDuration(300).start();
                    ObjectAnimator.ofFloat(boyView, "scaleX", 0.9f, 1.1f).setDuration(300).start();
                }
                break;
            case R.id.sexGirl:
                // Mirror of the boy case: the girl is centered and enlarged, and the boy is pinned
                // 20 px to her right and shrunk.
                if (leftX == 0 || rightX == 0 || middleX == 0) {
                    ConstraintLayout.LayoutParams girlParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    girlParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    girlParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    girlParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    girlParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    girlView.setLayoutParams(girlParams);
                    girlView.setScaleY(1.1f);
                    girlView.setScaleX(1.1f);

                    ConstraintLayout.LayoutParams boyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    boyParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    boyParams.leftToRight = girlView.getId();
                    boyParams.leftMargin = 20;
                    boyView.setLayoutParams(boyParams);
                    boyView.setScaleY(0.9f);
                    boyView.setScaleX(0.9f);
                } else if (!animating && girlView.getScaleX() <= 1) {
                    // Reverse of the boy switch: the girl returns to the center slot and the boy
                    // goes back to the right-of-center slot.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(girlView, "x", rightX, leftX).setDuration(300);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                    ObjectAnimator.ofFloat(boyView, "x", leftX, middleX).setDuration(300).start();
                    ObjectAnimator.ofFloat(boyView, "scaleY", 1.1f, 0.9f).setDuration(300).start();
                    ObjectAnimator.ofFloat(boyView, "scaleX", 1.1f, 0.9f).setDuration(300).start();
                    ObjectAnimator.ofFloat(girlView, "scaleY", 0.9f, 1.1f).setDuration(300).start();
                    ObjectAnimator.ofFloat(girlView, "scaleX", 0.9f, 1.1f).setDuration(300).start();
                }
                break;
        }
    }

    public interface OnGenderSelectListener {
        void onSelected(int sex);
    }
}
