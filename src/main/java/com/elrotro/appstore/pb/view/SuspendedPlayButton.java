/*
 * An image view whose background frame animation mirrors the shared playback client's state. It
 * registers itself as a callback when attached to a window and unregisters when detached. On
 * attach it also reads the client's current state, so the animation is correct before any change
 * is reported. Only onStateChanged does work; the other callback methods are empty.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

/**
 * The background animation runs only while the playback client reports STATE_PLAYING. Any other state
 * stops it.
 */
public class SuspendedPlayButton extends AppCompatImageView implements Playback.Callback {

    /**
     * Each constructor sets this from the background it just installed. The drawable resource must
     * be an AnimationDrawable or the cast throws.
     */
    private AnimationDrawable animationDrawable;

    public SuspendedPlayButton(Context context) {
        super(context);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        animationDrawable = (AnimationDrawable) getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        animationDrawable = (AnimationDrawable) getBackground();
    }

    public SuspendedPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(getResources().getDrawable(R.drawable.play_animation_drawable));
        animationDrawable = (AnimationDrawable) getBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration goes through the application instance rather than this view's context.
        PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(this);
        if (PlaybackServiceClient.getInstance(MBKApplication.instance).getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Because of the guard, repeated playing reports leave a running animation as it is.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            animationDrawable.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow.
        PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(this);
    }

    /**
     * For example, a paused or buffering state falls to the else branch and stops the animation.
     */
    @Override
    public void onStateChanged(String currentMediaId, int state) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            animationDrawable.stop();
        }
    }

    /**
     * Errors, media ids, play modes, progress and completion are ignored; only state changes
     * affect the animation.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onProgress(int position, int duration) {

    }

    @Override
    public void onCompletion() {

    }
}
