/*
 * Footer for the swipe-to-load library's load-more gesture that shows a wave spinner while
 * loading. The library drives it through the trigger callbacks: onPrepare and onReset stop the
 * spinner, onRelease and onLoadMore start it, and onComplete and onMove leave it as is. A spinner
 * started by a load therefore keeps running through onComplete until onReset stops it.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.elrotro.appstore.pb.R;

public class MTLoadMoreFooterView extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {
    /**
     * Found by id in onFinishInflate, and every callback below uses it, so none of them may run
     * before inflation completes.
     */
    SpinKitView loadingView;


    public MTLoadMoreFooterView(Context context) {
        super(context);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = (SpinKitView) findViewById(R.id.SpinKitView);
        // The layout must contain R.id.SpinKitView. The new drawable is stopped at once, so it
        // stays still until onRelease or onLoadMore starts it.
        loadingView.setIndeterminateDrawable(new Wave());
        loadingView.getIndeterminateDrawable().stop();
    }

    @Override
    public void onPrepare() {
        loadingView.getIndeterminateDrawable().stop();
    }

    @Override
    public void onRelease() {
        loadingView.getIndeterminateDrawable().start();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
        loadingView.getIndeterminateDrawable().stop();
    }

    @Override
    public void onLoadMore() {
        // Both this and onRelease start the same drawable; the view keeps no flag of its own, so
        // starting an already running drawable is left to the drawable.
        loadingView.getIndeterminateDrawable().start();
    }

    @Override
    public void onMove(int offset, boolean isComplete, boolean automatic) {

    }
}
