/*
 * Refresh header for a different pull-to-refresh library's IRefreshStatus interface, using the
 * same layout, book animation and messages as MTRefreshHeaderView. Unlike that class it inflates
 * layout_refresh_header itself in each constructor, so it can be built in code without an XML
 * parent. refreshing starts the book animation and reset stops it; the other status callbacks do
 * nothing, so the message changes only in those two methods.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dinuscxj.refresh.IRefreshStatus;
import com.elrotro.appstore.pb.R;

public class MTRefreshHeaderView2 extends RelativeLayout implements IRefreshStatus {
    AppCompatTextView messageText;
    AppCompatTextView titleText;
    AppCompatImageView bookImage;
    AnimationDrawable bookAnimation;

    public MTRefreshHeaderView2(Context context) {
        super(context);
        // Passing this with attachToRoot true adds the inflated children to this layout, so the
        // findViewById calls below find them at once.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header,this,true);
        messageText = (AppCompatTextView) findViewById(R.id.message);
        titleText = (AppCompatTextView) findViewById(R.id.title);
        bookImage = (AppCompatImageView) findViewById(R.id.book);
        // The book view's background must be an AnimationDrawable, or this cast throws while the
        // view is being constructed.
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    public MTRefreshHeaderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header,this,true);
        messageText = (AppCompatTextView) findViewById(R.id.message);
        titleText = (AppCompatTextView) findViewById(R.id.title);
        bookImage = (AppCompatImageView) findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    @Override
    public void reset() {
        // Here reset stops the animation and shows the release message, while refreshing starts it.
        bookAnimation.stop();
        messageText.setText("释放加载");
    }

    @Override
    public void refreshing() {
        bookImage.setVisibility(VISIBLE);
        if (!bookAnimation.isRunning()) {
            // Started only when not already running, so a repeated refreshing call does not touch
            // a running animation.
            bookAnimation.start();
        }
        messageText.setText("正在加载...");
    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void refreshComplete() {

    }

    @Override
    public void pullProgress(float pullDistance, float pullProgress) {

    }

    @Override
    public void pullToRefresh() {

    }
}
