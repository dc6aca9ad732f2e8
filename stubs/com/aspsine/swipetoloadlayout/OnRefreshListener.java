package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnRefreshListener (com.aspsine:swipetoloadlayout, not served):
 * called when a pull-down is released past the header.
 */
public interface OnRefreshListener {
    void onRefresh();
}
