/*
 * Shows a list of Lesson tracks in a RecyclerView, marking the downloaded ones and highlighting
 * the one that is playing. The adapter registers as a PlaybackServiceClient callback, and
 * onStateChanged stores the current id and state and then rebinds every row. As a
 * java.util.Observer, update takes the saved-path map published by DownloadManager2. Both update
 * and setTracks copy saved paths onto each Lesson before rebinding. A row click either toggles the
 * current track or starts a queue from the tapped position, and a long click on a downloaded row
 * offers to delete it through the track content provider.
 */
package com.elrotro.media.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.media.Lesson;
import com.elrotro.media.R;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> implements Playback.Callback, Observer {

    /**
     * Set only through setTracks and may be null, in which case getItemCount reports no rows.
     */
    List<Lesson> tracks;
    /**
     * Maps a lesson id to its downloaded file path. It starts as DownloadManager2's current map
     * and is replaced by update. A key here is what marks a row as downloaded.
     */
    HashMap<String, String> savedPaths = new HashMap<>();

    static int titleColor = Color.parseColor("#585859");
    static int subtitleColor = Color.parseColor("#585858");
    static int dividerColor = Color.parseColor("#949494");
    static int playingColor = Color.parseColor("#FE7500");

    /**
     * Id of the track the player last reported. The empty default matches no lesson id, so no row
     * is highlighted until a track is known.
     */
    private String currentId = "";
    /**
     * Holds a PlaybackStateCompat state, and only PLAYING and BUFFERING cause highlighting.
     */
    private int playState;
    /**
     * Provider uri used for deletes. It is built on first use, and because it is static every
     * adapter instance shares it.
     */
    static private Uri trackUri;

    Context context;

    @Override
    public StoryAdapter.StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final StoryAdapter.StoryViewHolder viewHolder, final int position) {
        bindItem(viewHolder, position);
    }

    /**
     * Reads the saved-path map and the player's current track and state, so the first bind already
     * shows badges and the playing row. With no current media, currentId and playState keep their
     * defaults.
     */
    public StoryAdapter(Context context) {
        this.context = context;
        this.savedPaths = DownloadManager2.getInstance(context).getSavedPaths();
        // Once registered, every player state change reaches onStateChanged and repaints the rows.
        PlaybackServiceClient.getInstance(context).addCallback(this);
        Lesson current = PlaybackServiceClient.getInstance(context).getCurrentMedia();
        if (current != null) {
            currentId = current.getId();
            playState = PlaybackServiceClient.getInstance(context).getState();
        }
    }

    public StoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_item, parent, false);
        return new StoryViewHolder(itemView);
    }

    /**
     * Binds the lesson at position. Rows are recycled, so the first block resets every property a
     * later branch may change: the play icon, the normal colours and the visible divider.
     */
    public void bindItem(StoryViewHolder viewHolder, final int position) {
        final Lesson item = tracks.get(position);

        viewHolder.dividerHorizontal.setVisibility(View.VISIBLE);
        viewHolder.controlIcon.setImageResource(R.drawable.ic_list_play);
        viewHolder.titleView.setTextColor(titleColor);
        viewHolder.titleView.setText(item.getName());
        viewHolder.descView.setText(item.getDescription());
        viewHolder.descView.setTextColor(subtitleColor);
        viewHolder.dividerVertical.setBackgroundColor(dividerColor);

        // A downloaded row shows its badge and gets a long-click delete dialog. Otherwise the
        // badge is hidden and the listener is cleared, so a recycled row does not keep a previous
        // lesson's dialog.
        if (savedPaths.containsKey(item.getId())) {
            viewHolder.downloadedBadge.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setTitle("删除 \"" + item.getName() + "\"");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Built lazily because it needs the package name from a Context.
                            if (trackUri == null) {
                                synchronized (CourseDownloadTask.class) {
                                    trackUri = Uri.parse("content://" + context.getPackageName() + ".story.provider/track");
                                }
                            }
                            // Deletes every track row whose class_id equals this lesson's id and
                            // returns how many were deleted. The file and the map entry are
                            // removed only when at least one row went away.
                            int deleted = context.getContentResolver().delete(trackUri, "class_id=?", new String[]{item.getId()});

                            if (deleted > 0) {
                                new File(item.getDownloadSavePath()).delete();
                                // The row is not rebound here, so its badge changes only on its
                                // next bind.
                                savedPaths.remove(item.getId());
                                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("再想想", null);
                    builder.show();
                    return true;
                }
            });
        } else {
            viewHolder.downloadedBadge.setVisibility(View.GONE);
            viewHolder.itemView.setOnLongClickListener(null);
        }
        // Runs after the reset, so the playing colours and pause icon override the defaults.
        holdPlayingState(viewHolder, item);
        // The last row hides its bottom divider.
        if (position == getItemCount() - 1) {
            viewHolder.dividerHorizontal.setVisibility(View.GONE);
        }

        /**
         * Item 播放
         */
        viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the current track toggles it: stop if it is playing, play otherwise. Tapping
            // any other track queues the whole list from this position, but only when getIs_pay()
            // is 1; otherwise a toast is shown.
            @Override
            public void onClick(View view) {
                Lesson current = PlaybackServiceClient.getInstance(context).getCurrentMedia();
                if (current != null && current.getId().equals(tracks.get(position).getId())) {
                    if (PlaybackServiceClient.getInstance(context).isPlaying()) {
                        PlaybackServiceClient.getInstance(context).stop();
                    } else {
                        PlaybackServiceClient.getInstance(context).play();
                    }
                } else {
                    if (tracks.get(position).getIs_pay() == 1) {
                        PlaybackServiceClient.getInstance(context).setQueue(tracks, position);
                    } else {
                        Toast.makeText(view.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The whole row behaves exactly like the play button above.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Lesson current = PlaybackServiceClient.getInstance(context).getCurrentMedia();
                if (current != null && current.getId().equals(tracks.get(position).getId())) {
                    if (PlaybackServiceClient.getInstance(context).isPlaying()) {
                        PlaybackServiceClient.getInstance(context).stop();
                    } else {
                        PlaybackServiceClient.getInstance(context).play();
                    }
                } else {
                    if (tracks.get(position).getIs_pay() == 1) {
                        PlaybackServiceClient.getInstance(context).setQueue(tracks, position);
                    } else {
                        Toast.makeText(view.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null track list counts as empty rather than as an error.
        return tracks == null ? 0 : tracks.size();
    }

    // Highlights the row of the track that is currently playing or buffering.
    private void holdPlayingState(final StoryViewHolder viewHolder, Lesson item) {
        // Ids are compared ignoring case. A current row that is paused or stopped keeps the
        // defaults set in bindItem.
        if (item.getId().equalsIgnoreCase(currentId)) {
            if (playState == PlaybackStateCompat.STATE_PLAYING
                    || playState == PlaybackStateCompat.STATE_BUFFERING) {
                viewHolder.titleView.setTextColor(playingColor);
                viewHolder.descView.setTextColor(playingColor);
                viewHolder.dividerVertical.setBackgroundColor(playingColor);
                viewHolder.controlIcon.setImageResource(R.drawable.ic_list_pause);
            }
        }
    }

    /**
     * Called by the player with the new current id and state. Every row is rebound because the
     * previous and the new playing rows can be anywhere in the list.
     */
    @Override
    public void onStateChanged(String id, int playState) {
        this.currentId = id;
        this.playState = playState;
        notifyDataSetChanged();
    }

    /**
     * Progress, errors, play mode, completion and media id changes do not alter any row here.
     */
    @Override
    public void onProgress(int position, int duration) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {


    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from DownloadManager2 are handled. Their data is the new map of saved
        // paths, which replaces savedPaths whole.
        if (observable instanceof DownloadManager2) {
            if (data != null && data instanceof HashMap) {
                savedPaths = (HashMap<String, String>) data;
                if (tracks != null) {
                    // Sets or clears each lesson's saved path so that getDownloadSavePath, which
                    // the delete dialog uses, matches the new map.
                    for (Lesson track : tracks) {
                        if (savedPaths.containsKey(track.getId())) {
                            track.setDownloadSavePath(savedPaths.get(track.getId()));
                        } else {
                            track.setDownloadSavePath(null);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Accepts null. Each lesson's download path is set from the current savedPaths before all rows
     * are rebound, the same way update does it.
     */
    public void setTracks(List<Lesson> tracks) {
        this.tracks = tracks;
        if (tracks != null) {
            for (Lesson track : tracks) {
                if (savedPaths.containsKey(track.getId())) {
                    track.setDownloadSavePath(savedPaths.get(track.getId()));
                } else {
                    track.setDownloadSavePath(null);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one story_item row, so binding does not repeat findViewById.
     */
    static class StoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView controlIcon;
        public SimpleDraweeView coverImage;
        public View dividerHorizontal;
        public View dividerVertical;
        public View buttonLayout;
        public View downloadedBadge;

        public StoryViewHolder(View view) {
            super(view);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.storyIcon);
            titleView = (TextView) view.findViewById(R.id.title);
            descView = (TextView) view.findViewById(R.id.name);
            controlIcon = (ImageView) view.findViewById(R.id.controlButton);
            dividerHorizontal = view.findViewById(R.id.splitLineH);
            dividerVertical = view.findViewById(R.id.splitLineV);
            buttonLayout = view.findViewById(R.id.buttonLayout);
            downloadedBadge = view.findViewById(R.id.alreadyDownload);
        }
    }

}
