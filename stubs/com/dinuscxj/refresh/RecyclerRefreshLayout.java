package com.dinuscxj.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for com.dinuscxj.refresh.RecyclerRefreshLayout (not served). It holds one scrolling
 * target (its first child other than the refresh view) and the refresh view given to
 * setRefreshView, which sits above the target and implements IRefreshStatus. Pulling the target
 * down from its top shows the refresh view; letting go past its height refreshes and calls the
 * listener, otherwise it goes back. setRefreshing(true) shows the refreshing state without calling
 * the listener (the callers start their load themselves); setRefreshing(false) ends it. A disabled
 * layout (setEnabled(false)) takes no pulls.
 */
public class RecyclerRefreshLayout extends ViewGroup {
    private static final float DRAG_RATIO = 0.5f;
    private static final int SCROLL_DURATION = 200;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View refreshView;
    private View targetView;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private boolean releaseReached;
    /** How far the target is pulled down from its place. */
    private int offset;
    private final int touchSlop;
    private float downY;
    private float dragStartY;
    private ValueAnimator scroller;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshView(View view, ViewGroup.LayoutParams layoutParams) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        addView(refreshView, layoutParams);
        targetView = null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshView == null || this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        final IRefreshStatus status = (IRefreshStatus) refreshView;
        if (refreshing) {
            status.refreshing();
            scrollTo(refreshView.getMeasuredHeight(), null);
        } else {
            status.refreshComplete();
            scrollTo(0, new Runnable() {
                @Override
                public void run() {
                    status.reset();
                }
            });
        }
    }

    private View target() {
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    targetView = getChildAt(i);
                    break;
                }
            }
        }
        return targetView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (target() != null) {
            targetView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At rest the offset follows the state, so setRefreshing(true) before the first layout
        // shows the refresh view once it is measured.
        if (!dragging && (scroller == null || !scroller.isRunning())) {
            offset = refreshing && refreshView != null ? refreshView.getMeasuredHeight() : 0;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (target() != null) {
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetView.getMeasuredHeight());
        }
        if (refreshView != null) {
            refreshView.layout(left, top - refreshView.getMeasuredHeight(), left + refreshView.getMeasuredWidth(), top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (dragging) {
                    pullTo(Math.max(0, (int) ((ev.getY() - dragStartY) * DRAG_RATIO)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** A pull starts when the finger moves down past the slop while the target is at its top. */
    private void startDragIfPulled(float y) {
        if (dragging || refreshing || !isEnabled() || refreshView == null || target() == null
                || (scroller != null && scroller.isRunning())) {
            return;
        }
        if (y - downY > touchSlop && !targetView.canScrollVertically(-1)) {
            dragging = true;
            releaseReached = false;
            dragStartY = y;
            ((IRefreshStatus) refreshView).pullToRefresh();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void pullTo(int distance) {
        IRefreshStatus status = (IRefreshStatus) refreshView;
        int height = refreshView.getMeasuredHeight();
        boolean reached = height > 0 && distance >= height;
        if (reached != releaseReached) {
            releaseReached = reached;
            if (reached) {
                status.releaseToRefresh();
            } else {
                status.pullToRefresh();
            }
        }
        status.pullProgress(distance, height > 0 ? (float) distance / height : 0f);
        offset = distance;
        // placed in the next layout pass: laying the target out here would drop its own pending layout
        requestLayout();
    }

    private void release() {
        final IRefreshStatus status = (IRefreshStatus) refreshView;
        if (releaseReached) {
            refreshing = true;
            status.refreshing();
            scrollTo(refreshView.getMeasuredHeight(), new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });
        } else {
            scrollTo(0, new Runnable() {
                @Override
                public void run() {
                    status.reset();
                }
            });
        }
    }

    /** Moves the target to an offset over a short animation, then runs the end step if any. */
    private void scrollTo(int to, final Runnable end) {
        if (scroller != null) {
            scroller.removeAllListeners();
            scroller.removeAllUpdateListeners();
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(offset, to).setDuration(SCROLL_DURATION);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        if (end != null) {
            scroller.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        scroller.start();
    }
}
