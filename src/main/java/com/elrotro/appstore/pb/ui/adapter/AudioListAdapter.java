/*
 * Binds a vlayout linear section of audio lessons, with one extra trailing row that is bound
 * invisible. Each lesson row shows its cover, texts, vote count, duration, download control and
 * selection mark. In playback mode a row tap plays or stops audio or sends the user to a purchase
 * page, and the download control queues or cancels a download. In edit mode a row tap toggles the
 * lesson in a selection set. The LoadingListener callbacks carry edit actions: setLoading switches
 * edit mode, onLoadFinished selects everything and onRetry deletes the selection.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.model.PurchaseConfig;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.DownloadActivity;
import com.elrotro.appstore.pb.ui.HistoryActivity;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.media.Lesson;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.download.DownloadManager2;
import com.elrotro.media.download.DownloadTask;
import com.elrotro.media.player.PlaybackServiceClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 音频列表适配器，支持下载、多选、删除等功能
 */
public class AudioListAdapter extends DelegateAdapter.Adapter implements LoadingListener {

    /**
     * Backing list; adapter position i binds items.get(i), and the adapter reports one position
     * more than this list holds.
     */
    private List<Lesson> items = new ArrayList<>(35);
    /**
     * When purchased, this album unlocks play and download for every row; when null, only free
     * lessons or the download and history screens can play, and no purchase page opens.
     */
    private PurchaseConfig album;
    /**
     * When true, rows show selection marks, hide download and free views, and a row tap toggles
     * selection instead of playing.
     */
    private boolean editMode;
    /**
     * Only decides whether each row's delete button is visible; no handler is attached to that
     * button here.
     */
    private boolean deletable;
    /**
     * Lessons chosen in edit mode; membership depends on Lesson's equals and hashCode, and onRetry
     * deletes exactly these.
     */
    private HashSet<Lesson> selectedItems = new HashSet<>();
    /**
     * Keyed by class id; a lesson whose id is a key gets download status 8 and no download click
     * handler. The values are never read here.
     */
    private HashMap<String, String> downloadStates;
    /**
     * Rows are highlighted when their class id matches this lesson's ignoring case, but the
     * stop-on-tap check uses equals instead.
     */
    private Lesson playingItem;

    /**
     * Held weakly so the adapter does not keep the activity alive; the activity's runtime type
     * also decides access and whether the player screen opens.
     */
    WeakReference<Activity> activityRef;

    public AudioListAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Stores the caller's map as given and rebinds every row so download statuses refresh.
     */
    public void setDownloadStates(HashMap<String, String> downloadStates) {
        this.downloadStates = downloadStates;
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so changes made by the caller show up on the next bind.
     */
    public HashSet<Lesson> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Full rebind, because both the old and the new playing row must change colour.
     */
    public void setPlayingItem(Lesson playingItem) {
        this.playingItem = playingItem;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Stacks every row vertically, one per line, including the trailing placeholder.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // 最后一项为占位项，不显示内容
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AudioHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The extra position is the placeholder: with 3 lessons the count is 4 and position 3 is
        // type 1; an empty list still yields one invisible row.
        return items.size() + 1;
    }

    public AudioHolder createHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; the placeholder differs only in being made
        // invisible during binding.
        return new AudioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_item, parent, false));
    }

    /**
     * Returns the live list, which onRetry and the setters change in place.
     */
    public List<Lesson> getItems() {
        return items;
    }

    public PurchaseConfig getAlbum() {
        return album;
    }

    /**
     * Holders are recycled, so each bind resets visibilities, listeners and download status before
     * adding what this lesson needs. Each click handler keeps the lesson and position from bind
     * time and acts on them.
     */
    public void bindHolder(final AudioHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            final Lesson lesson = items.get(position);
            holder.coverImage.setImageURI(lesson.getClass_cover());
            holder.nameText.setText(lesson.getClass_name());
            // An empty description falls back to a fixed subtitle, one text for banner type 7 and
            // another for every other type.
            holder.subNameText.setText(TextUtils.isEmpty(lesson.getDescription()) ? ((7 == lesson.getBannerType() ? "晚安故事" : "5分钟悄悄话")) : lesson.getDescription());

            // This tag is what the download toggle passes to remove, so it must equal the tag
            // given to the task when it was enqueued.
            holder.downloadView.setTag(lesson.getClass_id());
            holder.selectSign.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.downloadView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.freeFlag.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
            holder.selectSign.setImageResource(selectedItems.contains(lesson) ? R.drawable.user_ic_supervise_select : R.drawable.user_ic_supervise_unselect);
            // In the download screen, vote state is taken from the track cache so the row
            // matches votes made elsewhere.
            if (activityRef.get() != null && activityRef.get() instanceof DownloadActivity) {
                // The cached values are written into the list's own Lesson objects, so they last
                // beyond this bind. This cache manager is a different DownloadManager2 class from
                // the one used for tasks.
                Lesson cache = com.elrotro.media.cache.DownloadManager2.getInstance(MBKApplication.instance).tracks.get(lesson.getClass_id());
                if (cache != null) {
                    lesson.setVoted(cache.isVoted());
                    lesson.setPointPraise(cache.getPointPraise());
                }
            }
            // Concatenation makes a String; passing the bare int to setText would be read as a
            // string resource id.
            holder.voiceStarText.setText("" + lesson.getPointPraise());
            holder.voiceStarText.setCompoundDrawablesWithIntrinsicBounds(MBKApplication.instance.getResources().getDrawable(lesson.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.voicePlayText.setText("" + lesson.getNumJoin());
            // Seconds are padded to two digits, minutes are not: 125 shows "2:05", and 60 shows "1:00".
            holder.voiceTimeText.setText(lesson.getLengthTime() / 60 + ":" + (lesson.getLengthTime() % 60 < 10 ? "0" : "") + lesson.getLengthTime() % 60);
            // Reset before re-adding handlers, so a recycled holder keeps no status or click
            // handler from its previous lesson.
            holder.downloadView.onStatus(1);
            holder.downloadView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            // If a task already exists for this class id, the download view is registered to
            // receive that task's progress.
            DownloadTask task = DownloadManager2.getInstance(MBKApplication.instance).getTask(lesson.getClass_id());
            if (task != null) {
                task.addListener(holder.downloadView);
            }
            // Only unvoted lessons get a vote handler; voted rows have it cleared so a recycled
            // row cannot vote twice.
            if (!lesson.isVoted()) {
                holder.voiceStarText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the voted flag changes locally; the background job sends the vote
                        // with the stored user id.
                        lesson.setVoted(true);
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new BannerDetailVoteJob(lesson.getBannerType(), lesson.getClass_id(), MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                        // The rebind sees isVoted true, swaps in the pressed icon and removes this
                        // listener.
                        notifyItemChanged(position);
                    }
                });
            } else {
                holder.voiceStarText.setOnClickListener(null);
            }

            // The playing lesson gets the accent colour on both texts; other rows are reset to the
            // normal greys, which a recycled holder needs.
            if (playingItem != null && playingItem.getClass_id().equalsIgnoreCase(lesson.getClass_id())) {
                holder.nameText.setTextColor(Color.parseColor("#ff7656"));
                holder.subNameText.setTextColor(Color.parseColor("#ff7656"));
            } else {
                holder.nameText.setTextColor(Color.parseColor("#585858"));
                holder.subNameText.setTextColor(Color.parseColor("#949494"));
            }
            if (!editMode) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((album != null && album.isPurchased()) || lesson.isFree() || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) { //已购买专辑或者免费音频，可以播放
                            // Tapping the lesson that is already playing stops playback instead of
                            // restarting it.
                            if (playingItem != null && playingItem.equals(lesson) && PlaybackServiceClient.getInstance(MBKApplication.instance).isPlaying()) {
                                PlaybackServiceClient.getInstance(MBKApplication.instance).stop();
                            } else {
                                if ((album != null && album.isPurchased()) || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) {//已完成购买
                                    // The whole list is queued. The placeholder is not in items,
                                    // so position indexes items directly.
                                    PlaybackServiceClient.getInstance(MBKApplication.instance).setQueue(items, position);
                                } else {                                                                                                                                                                                                                                          //未完成购买
                                    // If the album is not bought, only free lessons are queued.
                                    // The start index is taken inside this filtered list: with
                                    // free lessons at positions 1 and 4, tapping position 4 starts
                                    // the queue at index 1.
                                    ArrayList<Lesson> freeQueue = new ArrayList<Lesson>();
                                    for (Lesson item : items) {
                                        if (item.isFree()) {
                                            freeQueue.add(item);
                                        }
                                    }
                                    PlaybackServiceClient.getInstance(MBKApplication.instance).setQueue(freeQueue, freeQueue.indexOf(lesson));
                                }
                                // Only the details screen moves on to the player screen; other
                                // screens keep the list visible.
                                if (activityRef.get() != null && activityRef.get() instanceof AudioDetailsActivity) {
                                    MusicPlayActivity.launch(activityRef.get());
                                }
                            }
                            // Sits after the play/stop branch, so a study-history job of type "2"
                            // is queued on every allowed tap, stops included.
                            TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new StudyHistoryJob("2", lesson.getId() + "", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                        } else {
                            ToastUtils.show("购买后才能播放哦~");
                            // The purchase page opens only when there is an album to point at and
                            // the activity is still alive; the toast shows either way.
                            if (album != null && activityRef.get() != null) {
                                H5WebViewActivity.start(activityRef.get(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/bookInfo.html?skuConfId=" + album.getConfId()));
                            }
                        }
                    }
                });
                // In playback mode this overrides the earlier visibility, so the free flag appears
                // only on free lessons.
                holder.freeFlag.setVisibility(lesson.isFree() ? View.VISIBLE : View.GONE);
                // A lesson already in downloadStates keeps the handler cleared above, so its
                // download view does nothing when tapped.
                if (downloadStates != null && downloadStates.containsKey(lesson.getClass_id())) {
                    holder.downloadView.onStatus(8);
                } else {
                    holder.downloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same access rule as a row tap: a purchased album, a free lesson, or
                            // the download or history screen.
                            if ((album != null && album.isPurchased()) || lesson.isFree() || activityRef.get() instanceof DownloadActivity || activityRef.get() instanceof HistoryActivity) {
                                // The button works as a toggle. With no task, a new one tagged
                                // with the class id is created, given this view as listener and
                                // enqueued; with a task, it is removed by that tag.
                                if (DownloadManager2.getInstance(MBKApplication.instance).getTask(lesson.getClass_id()) == null) {
                                    CourseDownloadTask task = new CourseDownloadTask();
                                    task.setCourse(lesson);
                                    task.setUrl(lesson.getUrl());
                                    task.setTag(lesson.getClass_id());
                                    task.addListener(holder.downloadView);
                                    DownloadManager2.getInstance(MBKApplication.instance).enqueue(task);
                                    notifyItemChanged(position);
                                } else {
                                    DownloadManager2.getInstance(MBKApplication.instance).remove(holder.downloadView.getTag());
                                    notifyItemChanged(position);
                                }
                            } else {
                                ToastUtils.show("购买后才能下载哦~");
                                if (album != null && activityRef.get() != null) {
                                    H5WebViewActivity.start(activityRef.get(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/bookInfo.html?skuConfId=" + album.getConfId()));
                                }
                            }
                        }
                    });
                }
            } else {
                // Edit mode toggles the lesson in the selection; the full rebind refreshes every
                // mark and tells other observers that the selection changed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedItems.contains(lesson)) {
                            selectedItems.remove(lesson);
                        } else {
                            selectedItems.add(lesson);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // INVISIBLE keeps the placeholder's layout space while showing none of its stale
            // content.
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void setLoading(boolean editMode) {
        // Entering or leaving edit mode always starts with an empty selection.
        this.editMode = editMode;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Selects every lesson; calling it again adds nothing new because the target is a set.
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes all selected lessons from the list, every copy of a lesson appended twice too. Each
     * removal is announced while the item is still present, so indexOf gives its current
     * position. The loop walks the set and changes only the list.
     */
    @Override
    public void onRetry() {
        for (Lesson item : selectedItems) {
            while (items.contains(item)) {
                notifyItemRemoved(items.indexOf(item));
                items.remove(item);
            }
        }
        // Cleared after the loop so the set is not changed while it is being walked.
        selectedItems.clear();
        // The removals above fire no onChanged, which the list screens watch for the empty view.
        notifyDataSetChanged();
    }

    public void setItems(List<Lesson> items) {
        // Null or empty input is ignored, so this cannot clear the list and the old lessons stay
        // shown.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItemsWithAlbum(List<Lesson> items, PurchaseConfig album) {
        // The album is stored even when items is null or empty, so access rules change though the
        // list does not.
        this.album = album;
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<Lesson> items) {
        if (items != null && items.size() > 0) {
            // Adds after the existing lessons, so the placeholder stays last; the whole list is
            // rebound, not just the new range.
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    /**
     * Looks up the row's child views once, so binding can reuse them.
     */
    class AudioHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverImage;
        DownloadView downloadView;
        AppCompatTextView nameText, subNameText, voiceTimeText, voicePlayText, voiceStarText, freeFlag;
        AppCompatImageView deleteButton, selectSign;

        public AudioHolder(View itemView) {
            super(itemView);
            downloadView = (DownloadView) itemView.findViewById(R.id.downloadStatus);
            selectSign = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
            deleteButton = (AppCompatImageView) itemView.findViewById(R.id.buttonDelete);
            voiceStarText = (AppCompatTextView) itemView.findViewById(R.id.voiceStarText);
            voiceTimeText = (AppCompatTextView) itemView.findViewById(R.id.voiceTimeText);
            voicePlayText = (AppCompatTextView) itemView.findViewById(R.id.voicePlayText);
            subNameText = (AppCompatTextView) itemView.findViewById(R.id.subNameText);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            freeFlag = (AppCompatTextView) itemView.findViewById(R.id.freeFlag);
        }
    }
}
