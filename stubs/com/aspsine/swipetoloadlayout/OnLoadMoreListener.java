package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnLoadMoreListener (com.aspsine:swipetoloadlayout, not served):
 * called when a pull-up is released past the footer.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
