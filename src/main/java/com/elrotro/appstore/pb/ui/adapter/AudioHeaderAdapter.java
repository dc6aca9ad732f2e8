/*
 * Shows the single header row above an album's audio list: a like button with its count, a title
 * giving how many items the album has, and a download-all button. setAlbumInfo supplies the album
 * and triggers a rebind; until then the row is laid out but nothing is bound. A like is applied to
 * the shared album object first, and then a background job reports it against the category's
 * sortNo. Download-all only sends a local broadcast, so some other component has to register for
 * "downloadAllAudio" to act on it.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerTitleVoteJob;
import com.elrotro.appstore.pb.model.Activity2;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;

public class AudioHeaderAdapter extends DelegateAdapter.Adapter<AudioHeaderAdapter.HeaderViewHolder> {
    /**
     * Null until setAlbumInfo is called; onBindViewHolder binds nothing while it is null.
     */
    private Activity2 albumInfo;
    /**
     * Only its sortNo is used, as the id sent with the vote job.
     */
    private Category category;

    public AudioHeaderAdapter(Category category) {
        this.category = category;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single layout helper suits getItemCount, which is fixed at 1.
        return new SingleLayoutHelper();
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final HeaderViewHolder holder, final int position) {
        // The holder is recycled, so each branch below resets its own view state before setting it
        // again.
        if (albumInfo != null) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(MBKApplication.instance.getResources().getDrawable(albumInfo.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.praiseButton.setText(albumInfo.getPointPraise() + "");
            // The old listener is cleared first so a rebind after voting leaves the button without
            // a click handler.
            holder.praiseButton.setOnClickListener(null);
            if (!albumInfo.isVoted()) {
                holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is removed before any other step so a second tap cannot
                        // vote twice before the rebind.
                        holder.praiseButton.setOnClickListener(null);
                        albumInfo.setVoted(true);
                        // The count rises locally by one, for example 12 becomes 13, and does not
                        // wait for the server job.
                        albumInfo.setPointPraise(albumInfo.getPointPraise() + 1);
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new BannerTitleVoteJob(category.getSortNo(), MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                        // This rebind shows the pressed icon and the new count, and it attaches no
                        // listener because isVoted is now true.
                        notifyDataSetChanged();
                    }
                });
            }

            // Only banner types 7 and 8 set a title, each with its own wording around
            // getBookCount; any other type leaves the text as it is.
            if (albumInfo.getBannerType() == 7) {
                holder.titleText.setText("已更新" + albumInfo.getBookCount() + "个晚安故事");
            } else if (albumInfo.getBannerType() == 8) {
                holder.titleText.setText("已更新" + albumInfo.getBookCount() + "个悄悄话");
            }

            holder.downloadAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("downloadAllAudio"));
                }
            });
        }
    }

    public void setAlbumInfo(Activity2 albumInfo, ContentItem contentItem) {
        this.albumInfo = albumInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one row, even before albumInfo arrives.
        return 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText, praiseButton, downloadAllButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            praiseButton = (AppCompatTextView) itemView.findViewById(R.id.praiseButton);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.titleText);
            downloadAllButton = (AppCompatTextView) itemView.findViewById(R.id.downloadAllButton);
        }
    }
}
