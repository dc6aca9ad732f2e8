package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's SwipeLoadMoreTrigger (com.aspsine:swipetoloadlayout, not served):
 * the footer view is told when loading more starts.
 */
public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
