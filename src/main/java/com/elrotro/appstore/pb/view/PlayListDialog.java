/*
 * Shows the playback queue from PlaybackServiceClient in a bottom dialog, marks the current item,
 * and switches between repeat modes 2 and 4. Showing registers the dialog as a playback callback,
 * fills the adapter and schedules a scroll to the current item. Dismissing or cancelling
 * unregisters it and drops that scroll. The mode label's tag holds the current mode, which the
 * click handler reads to request the other one, and onPlayModeChanged keeps the label, icon and
 * tag in step.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;
import com.elrotro.appstore.pb.ui.adapter.AudioListAdapter2;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

public class PlayListDialog extends Dialog implements View.OnClickListener, Playback.Callback {
    AppCompatTextView modeButton;

    /**
     * Kept so that the mode click can ask a MusicPlayActivity host to refresh its own mode icon.
     */
    Context context;

    public PlayListDialog(Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        setContentView(R.layout.dialog_play_list);
        findViewById(R.id.closeButton).setOnClickListener(this);
        modeButton = (AppCompatTextView) findViewById(R.id.titleText);
        // Both listeners do the same cleanup, so the client stops calling into this dialog
        // whichever way it closes. show() registers it again.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(PlayListDialog.this);
                if (playlistView != null) {
                    playlistView.removeCallbacks(updateRunnable);
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(PlayListDialog.this);
                if (playlistView != null) {
                    playlistView.removeCallbacks(updateRunnable);
                }
            }
        });
        playlistView = (RecyclerView) findViewById(R.id.RecyclerView);
        playlistView.setLayoutManager(new LinearLayoutManager(getContext()));

        playlistAdapter = new AudioListAdapter2();
        playlistView.setAdapter(playlistAdapter);
    }

    @Override
    public void show() {
        super.show();
        Point screenSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(screenSize);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // A bottom sheet sized from the screen in either orientation: 1080x1920 gives a height of
        // 1280 and a width of 1080.
        params.height = Math.max(screenSize.x, screenSize.y) * 2 / 3;
        params.width = Math.min(screenSize.x, screenSize.y);
        getWindow().setAttributes(params);


        // Registered on every show, so it stays paired with the removal in the dismiss and cancel
        // listeners.
        PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(PlayListDialog.this);

        if (playlistAdapter != null) {
            playlistAdapter.setAudioList(PlaybackServiceClient.getInstance(MBKApplication.instance).getQueue());
            playlistAdapter.setCurrentAudio(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
            // Only modes 2 and 4 set the label, icon and tag; any other mode leaves them as they
            // were.
            if (PlaybackServiceClient.getInstance(MBKApplication.instance).getRepeatMode() == 2) {
                modeButton.setText("列表循环");
                modeButton.setTag(2);
                modeButton.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_order), null, null, null);
            } else if (PlaybackServiceClient.getInstance(MBKApplication.instance).getRepeatMode() == 4) {
                modeButton.setText("列表随机");
                modeButton.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_random), null, null, null);
                modeButton.setTag(4);
            }
        }
        // Scrolls to the current item 300 ms later. The runnable is removed if the dialog closes
        // first.
        playlistView.postDelayed(updateRunnable, 300L);
        // Each show replaces the previous listener. A click sends the other mode to the client
        // without changing the label; only show() and onPlayModeChanged set it.
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) modeButton.getTag() == 2) {
                    PlaybackServiceClient.getInstance(MBKApplication.instance).setRepeatMode(4);
                } else if ((int) modeButton.getTag() == 4) {
                    PlaybackServiceClient.getInstance(MBKApplication.instance).setRepeatMode(2);
                }
                if (context instanceof MusicPlayActivity) {
                    ((MusicPlayActivity) context).refreshPlayModeIcon();
                }
            }
        });
    }

    private RecyclerView playlistView;
    private AudioListAdapter2 playlistAdapter;

    /**
     * Reads the index from the adapter when it runs, so it reflects the latest setCurrentAudio
     * call. Only an index above 0 causes a scroll.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (playlistView != null && playlistAdapter != null) {
                int index = playlistAdapter.getCurrentIndex();
                if (index > 0) {
                    playlistView.scrollToPosition(index);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Does nothing here; the current item is refreshed from the client in onStateChanged instead.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {
        // Setting the tag along with the text makes the click handler's next request the opposite
        // of the mode just reported.
        if (playMode == 2) {
            modeButton.setText("列表循环");
            modeButton.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_order), null, null, null);
            modeButton.setTag(2);
        } else if (playMode == 4) {
            modeButton.setText("列表随机");
            modeButton.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_random), null, null, null);
            modeButton.setTag(4);
        }
    }

    /**
     * Progress, completion and errors are not shown in this dialog.
     */
    @Override
    public void onProgress(int position, int duration) {
    }

    @Override
    public void onStateChanged(String mediaId, int playbackState) {
        // Every state change reloads the whole queue and the current media from the client, so
        // queue changes made elsewhere appear while the dialog is open.
        if (playlistAdapter != null) {
            playlistAdapter.setAudioList(PlaybackServiceClient.getInstance(MBKApplication.instance).getQueue());
            playlistAdapter.setCurrentAudio(PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia());
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(String error) {
    }
}
