package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's SwipeTrigger (com.aspsine:swipetoloadlayout, not served): the
 * header and footer follow a swipe through these steps, in this order: onPrepare when the swipe
 * starts, onMove while it moves, onRelease when it is let go past the trigger point, onComplete when
 * loading ends, onReset when the view is back in place.
 */
public interface SwipeTrigger {
    void onPrepare();

    void onMove(int offset, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
