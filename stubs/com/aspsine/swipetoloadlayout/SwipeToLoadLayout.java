package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elrotro.appstore.pb.R;

/**
 * Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout (not served). Its children with the
 * ids swipe_refresh_header, swipe_target and swipe_load_more_footer are the header (above the
 * target), the scrolling target and the footer (below it). Pulling the target down from its top
 * shows the header, and letting go past the header's height refreshes; pulling it up from its
 * bottom does the same with the footer and loads more. The header and footer are driven through
 * SwipeTrigger and their refresh/load-more triggers. setRefreshing(true) and setLoadingMore(true)
 * show the loading state without calling the listener: the callers start their load themselves.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 3;
    private static final int STATUS_LOADING_MORE = 4;
    /** The target moves half as far as the finger. */
    private static final float DRAG_RATIO = 0.5f;
    private static final int SCROLL_DURATION = 200;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private int status = STATUS_DEFAULT;
    /** The target's distance from its place: above 0 the header shows, below 0 the footer. */
    private int offset;
    private final int touchSlop;
    private float downY;
    private float swipeStartY;
    private boolean dragging;
    private ValueAnimator scroller;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.swipe_refresh_header);
        targetView = findViewById(R.id.swipe_target);
        footerView = findViewById(R.id.swipe_load_more_footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public void setRefreshing(boolean refreshing) {
        if (headerView == null) {
            return;
        }
        final SwipeTrigger header = (SwipeTrigger) headerView;
        if (refreshing) {
            if (status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_REFRESHING;
            header.onPrepare();
            header.onRelease();
            scrollTo(headerView.getMeasuredHeight(), new Runnable() {
                @Override
                public void run() {
                    ((SwipeRefreshTrigger) headerView).onRefresh();
                }
            });
        } else if (status == STATUS_REFRESHING) {
            finish(header);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (footerView == null) {
            return;
        }
        final SwipeTrigger footer = (SwipeTrigger) footerView;
        if (loadingMore) {
            if (status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_LOADING_MORE;
            footer.onPrepare();
            footer.onRelease();
            scrollTo(-footerView.getMeasuredHeight(), new Runnable() {
                @Override
                public void run() {
                    ((SwipeLoadMoreTrigger) footerView).onLoadMore();
                }
            });
        } else if (status == STATUS_LOADING_MORE) {
            finish(footer);
        }
    }

    /** Ends a refresh or load-more: the trigger completes, and is reset once back in place. */
    private void finish(final SwipeTrigger trigger) {
        trigger.onComplete();
        status = STATUS_DEFAULT;
        scrollTo(0, new Runnable() {
            @Override
            public void run() {
                trigger.onReset();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (targetView != null) {
            targetView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Outside a drag or a scroll the offset follows the state, so a state set before the first
        // layout (header height still 0) shows correctly once the children are measured.
        if (!dragging && (scroller == null || !scroller.isRunning())) {
            if (status == STATUS_REFRESHING && headerView != null) {
                offset = headerView.getMeasuredHeight();
            } else if (status == STATUS_LOADING_MORE && footerView != null) {
                offset = -footerView.getMeasuredHeight();
            } else if (status == STATUS_DEFAULT) {
                offset = 0;
            }
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        if (targetView != null) {
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), top + targetView.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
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
                startSwipeIfPulled(ev.getY());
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
                if (!dragging) {
                    startSwipeIfPulled(ev.getY());
                }
                if (dragging) {
                    int distance = (int) ((ev.getY() - swipeStartY) * DRAG_RATIO);
                    boolean toRefresh = status == STATUS_SWIPING_TO_REFRESH;
                    moveTo(toRefresh ? Math.max(0, distance) : Math.min(0, distance), false);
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

    /**
     * A swipe starts from rest when the finger has moved past the touch slop, down while the
     * target is at its top, or up while it is at its bottom with loading more enabled.
     */
    private void startSwipeIfPulled(float y) {
        if (dragging || status != STATUS_DEFAULT || targetView == null || (scroller != null && scroller.isRunning())) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && headerView != null && !targetView.canScrollVertically(-1)) {
            status = STATUS_SWIPING_TO_REFRESH;
            ((SwipeTrigger) headerView).onPrepare();
        } else if (dy < -touchSlop && loadMoreEnabled && footerView != null && !targetView.canScrollVertically(1)) {
            status = STATUS_SWIPING_TO_LOAD_MORE;
            ((SwipeTrigger) footerView).onPrepare();
        } else {
            return;
        }
        dragging = true;
        swipeStartY = y;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** Let go: past the header (footer) height it refreshes (loads more), otherwise it goes back. */
    private void release() {
        if (status == STATUS_SWIPING_TO_REFRESH) {
            int height = headerView.getMeasuredHeight();
            if (height > 0 && offset >= height) {
                status = STATUS_REFRESHING;
                ((SwipeTrigger) headerView).onRelease();
                scrollTo(height, new Runnable() {
                    @Override
                    public void run() {
                        ((SwipeRefreshTrigger) headerView).onRefresh();
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                });
                return;
            }
            status = STATUS_DEFAULT;
            scrollTo(0, resetRunnable(headerView));
        } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
            int height = footerView.getMeasuredHeight();
            if (height > 0 && -offset >= height) {
                status = STATUS_LOADING_MORE;
                ((SwipeTrigger) footerView).onRelease();
                scrollTo(-height, new Runnable() {
                    @Override
                    public void run() {
                        ((SwipeLoadMoreTrigger) footerView).onLoadMore();
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                });
                return;
            }
            status = STATUS_DEFAULT;
            scrollTo(0, resetRunnable(footerView));
        }
    }

    private Runnable resetRunnable(final View trigger) {
        return new Runnable() {
            @Override
            public void run() {
                ((SwipeTrigger) trigger).onReset();
            }
        };
    }

    private void moveTo(int newOffset, boolean automatic) {
        offset = newOffset;
        // placed in the next layout pass: laying the target out here would drop its own pending layout
        requestLayout();
        View trigger = offset > 0 ? headerView : offset < 0 ? footerView : null;
        if (trigger != null) {
            ((SwipeTrigger) trigger).onMove(offset, status == STATUS_REFRESHING || status == STATUS_LOADING_MORE, automatic);
        }
        invalidate();
    }

    /** Moves the target to an offset over a short animation, then runs the end step. */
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
                moveTo((Integer) animation.getAnimatedValue(), true);
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        scroller.start();
    }
}
