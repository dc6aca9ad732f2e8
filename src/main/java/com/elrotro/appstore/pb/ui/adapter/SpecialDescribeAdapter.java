/*
 * Fills a one-item vlayout section about a picture-book topic and, optionally, one featured issue,
 * both set together by setData. Binding shows the topic's book count and praise; when an issue
 * exists, it also shows the issue's period label, cover, rating, participant count and praise, and
 * a tap area that opens the picture-book player. Praise taps change the model objects in place,
 * queue a background vote job and rebind. An issue praise is also broadcast locally, and onPraised
 * applies a matching praise made elsewhere.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.BannerTitleVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.model.Activity2;
import com.elrotro.appstore.pb.model.Book;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * 介绍
 */
public class SpecialDescribeAdapter extends DelegateAdapter.Adapter {
    /**
     * When null, the whole issue area is hidden and none of its handlers are set.
     */
    private ContentItem issue;
    /**
     * When null, the title and praise views keep whatever they were last bound with.
     */
    private Activity2 topic;
    private WeakReference<Activity> activityRef;

    public SpecialDescribeAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One full-width block, matching the fixed count of one.
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SpecialHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Always one row, even before setData; in that case the issue area is hidden and the topic
        // views are left as inflated.
        return 1;
    }

    public SpecialHolder createHolder(ViewGroup parent, int viewType) {
        return new SpecialHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_special_describe_item, parent, false));
    }

    public void bindHolder(SpecialHolder holder, int position) {
        if (topic != null) {
            // The title is built from the topic's book count.
            holder.titleText.setText("共" + topic.getBookCount() + "个绘本故事");
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(MBKApplication.instance.getResources().getDrawable(topic.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.praiseText.setText("" + topic.getPointPraise());
            // Both listeners are cleared first, so a voted topic or issue keeps no old handler
            // after a rebind.
            holder.praiseText.setOnClickListener(null);
            holder.starText.setOnClickListener(null);
            if (!topic.isVoted()) {
                holder.praiseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag and the count change before the job runs, so the new total
                        // shows at once on rebind.
                        topic.setVoted(true);
                        topic.setPointPraise(topic.getPointPraise() + 1);
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new BannerTitleVoteJob(topic.getBannerType(), MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                        // Removed at once so a second tap before the rebind cannot queue another
                        // vote.
                        holder.praiseText.setOnClickListener(null);
                        notifyDataSetChanged();
                    }
                });
            }
        }
        // Set before the null check so a rebind with a null issue hides a previously shown issue
        // area.
        holder.freeLayout.setVisibility(issue == null ? View.GONE : View.VISIBLE);
        if (issue != null) {
            // Both numbers are padded to two digits: issue 3 of 12 shows "第03/12期"; values of 10
            // or more are shown as they are.
            holder.periodsText.setText("第" + (issue.getNumber() < 10 ? "0" : "") + issue.getNumber() + "/" + (issue.getCount() < 10 ? "0" : "") + issue.getCount() + "期");

            holder.coverImage.setImageURI(issue.getImgUrl());
            holder.nameText.setText(issue.getTitle());
            holder.ratingBar.setRating(issue.getStar());
            holder.joinText.setText(issue.getNumJoin() + "人参与");
            holder.starText.setText("" + issue.getPointPraise());
            holder.starText.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getResources().getDrawable(issue.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
            holder.starLayout.setOnClickListener(null);
            if (!issue.isVoted()) {
                holder.starLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        issue.setVoted(true);
                        issue.setPointPraise(issue.getPointPraise() + 1);
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new BannerDetailVoteJob(issue.getBannerType(), issue.getId() + "", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                        holder.starLayout.setOnClickListener(null);
                        // Sends the issue with the "bean" extra on this local action so other
                        // screens can show the same vote.
                        Intent intent = new Intent("com.elrotro.thumb");
                        intent.putExtra("bean", issue);
                        LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(intent);
                        notifyDataSetChanged();
                    }
                });
            }

            holder.freeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player starts only while the activity is alive, and the study-history
                    // job of type "1" is queued only in that case too.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        PictureBookPlayActivity.start(activity, issue.getUrl());
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new StudyHistoryJob("1", issue.getId() + "", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                    }
                }
            });
        }
    }

    /**
     * Replaces both models together; either may be null, and the single row is rebound.
     */
    public void setData(Activity2 topic, ContentItem issue) {
        this.topic = topic;
        this.issue = issue;
        notifyDataSetChanged();
    }

    public void onPraised(final Book book) {
        // Applies only when the book matches the current issue by banner type and by id ignoring
        // case, with the book id turned into a string first.
        if (book != null && issue != null && (book.getBannerType() == issue.getBannerType()) && issue.getId().equalsIgnoreCase(book.getId() + "")) {
            issue.setVoted(true);
            issue.setPointPraise(issue.getPointPraise() + 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the describe layout's child views once; labelImage is looked up but not bound here.
     */
    class SpecialHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText, praiseText, periodsText, nameText, joinText, starText;
        SimpleDraweeView coverImage;
        AppCompatImageView labelImage;
        RatingBar ratingBar;
        View starLayout, freeLayout;

        public SpecialHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.title);
            praiseText = (AppCompatTextView) itemView.findViewById(R.id.praiseText);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            periodsText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            joinText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            starText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            freeLayout = itemView.findViewById(R.id.freeLayout);
            starLayout = itemView.findViewById(R.id.starLayout);
        }
    }
}
