package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's SwipeRefreshTrigger (com.aspsine:swipetoloadlayout, not served):
 * the header view is told when refreshing starts.
 */
public interface SwipeRefreshTrigger {
    void onRefresh();
}
