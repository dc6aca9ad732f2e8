/*
 * Pull-to-refresh header for the swipe-to-load library that plays a frame animation on a book
 * image and swaps a status message as the gesture moves. onPrepare sets one message, while
 * onRelease and onRefresh both start the animation and set a second message, and onRefresh also
 * makes the book visible. onReset only stops the animation, so the second message stays until the
 * next onPrepare replaces it.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.elrotro.appstore.pb.R;

public class MTRefreshHeaderView extends RelativeLayout implements SwipeRefreshTrigger, SwipeTrigger {
    AppCompatTextView messageText;
    AppCompatTextView titleText;
    AppCompatImageView bookImage;
    /**
     * Taken from the book image's background, so the layout must give that view an
     * AnimationDrawable background or the cast in onFinishInflate throws.
     */
    AnimationDrawable bookAnimation;

    public MTRefreshHeaderView(Context context) {
        super(context);
    }

    public MTRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageText = (AppCompatTextView) findViewById(R.id.message);
        titleText = (AppCompatTextView) findViewById(R.id.title);
        bookImage = (AppCompatImageView) findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    @Override
    public void onRefresh() {
        bookImage.setVisibility(VISIBLE);
        // Started only when not already running, since onRelease may already have started it
        // before onRefresh.
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageText.setText("正在加载...");
    }

    @Override
    public void onPrepare() {
        messageText.setText("释放加载");
    }

    @Override
    public void onRelease() {
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageText.setText("正在加载...");
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        // Stops the frames but leaves the message and the book's visibility as they are.
        bookAnimation.stop();
    }

    @Override
    public void onMove(int offset, boolean isComplete, boolean automatic) {

    }
}
