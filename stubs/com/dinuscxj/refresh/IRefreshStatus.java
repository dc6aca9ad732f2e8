package com.dinuscxj.refresh;

/**
 * Stand-in for com.dinuscxj.refresh.IRefreshStatus (RecyclerRefreshLayout, not served): the refresh
 * view set on a RecyclerRefreshLayout follows the pull through these states.
 */
public interface IRefreshStatus {
    /** Back at rest, nothing pulled. */
    void reset();

    /** Refreshing until setRefreshing(false). */
    void refreshing();

    /** Refreshing has ended; the view goes back next. */
    void refreshComplete();

    /** Pulled, but not yet far enough to refresh when let go. */
    void pullToRefresh();

    /** Pulled far enough: letting go refreshes. */
    void releaseToRefresh();

    /** The pull distance in pixels, and that distance over the refresh distance. */
    void pullProgress(float pullDistance, float pullProgress);
}
