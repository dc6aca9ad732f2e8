/*
 * Builds the lock-screen window in code: a centred column with the lesson title and one play/pause
 * button, kept in step with the shared PlaybackServiceClient. The activity registers as a
 * Playback.Callback in onCreate and unregisters in onDestroy, and it repaints from onStateChanged.
 * The button keeps no state of its own: it asks the client whether it is playing and calls stop()
 * or play(). The label changes only when the client reports the new state back.
 */
package com.elrotro.media.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.media.Lesson;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

/**
 * Started by RemotePlaybackService when the screen goes off while a lesson plays. Shows the
 * playing lesson over the lock screen with a play/pause control.
 */
public class LockScreenActivity extends Activity implements Playback.Callback {
    TextView titleView;
    Button controlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard instead of waiting
        // until the user unlocks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        titleView.setTextSize(20);
        controlButton = new Button(this);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is looked up on each click through the application context, so the
                // listener holds no reference of its own to it.
                PlaybackServiceClient client = PlaybackServiceClient.getInstance(getApplicationContext());
                // stop() pauses, so play() resumes the same lesson.
                if (client.isPlaying()) {
                    client.stop();
                } else {
                    client.play();
                }
            }
        });
        layout.addView(titleView);
        layout.addView(controlButton);
        setContentView(layout);
        // A callback only arrives on the next change, so after registering, onStateChanged is
        // called by hand to fill the title and label at once; it ignores the null mediaId.
        PlaybackServiceClient.getInstance(getApplicationContext()).addCallback(this);
        onStateChanged(null, PlaybackServiceClient.getInstance(getApplicationContext()).getState());
    }

    @Override
    protected void onDestroy() {
        // Removed before the superclass call; without it the client would keep calling into the
        // views of a destroyed activity.
        PlaybackServiceClient.getInstance(getApplicationContext()).removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(String mediaId, int state) {
        // The title comes from the client's current lesson, not from the mediaId argument; with no
        // lesson, setText(null) shows an empty title.
        Lesson lesson = PlaybackServiceClient.getInstance(getApplicationContext()).getCurrentMedia();
        titleView.setText(lesson != null ? lesson.getName() : null);
        // Every state other than STATE_PLAYING, such as paused, buffering or stopped, shows the
        // play label.
        controlButton.setText(state == PlaybackStateCompat.STATE_PLAYING ? "暂停" : "播放");
    }

    /**
     * Progress, mode, error and completion events are ignored; only state changes repaint the
     * screen.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {
    }

    @Override
    public void onProgress(int position, int duration) {
    }

    @Override
    public void onPlayModeChanged(int playMode) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCompletion() {
    }
}
