/*
 * SwipeToLoadLayout that can take part in nested scrolling as a child, passing every
 * NestedScrollingChild call straight to a NestedScrollingChildHelper bound to this view. The
 * helper holds the enabled flag and the current nested-scrolling parent, so these methods keep no
 * state of their own.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

public class MTSwipeToLoadLayout extends SwipeToLoadLayout implements NestedScrollingChild, NestedScrollingParent{
    /**
     * Created right after the superclass constructor returns; nested scrolling stays off until
     * setNestedScrollingEnabled(true), and while off startNestedScroll returns false and the
     * dispatch calls do nothing and return false.
     */
    private final NestedScrollingChildHelper nestedHelper;
    public MTSwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedHelper = new NestedScrollingChildHelper(this);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Returns true only if an ancestor accepted a nested scroll on the given axes; the
        // dispatch methods below reach that ancestor only after such a start and before
        // stopNestedScroll.
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed,offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx,dy,consumed,offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX,velocityY,consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX,velocityY);
    }
}
