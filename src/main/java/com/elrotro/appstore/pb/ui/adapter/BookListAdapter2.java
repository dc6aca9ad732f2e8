/*
 * Shows a list of picture book items, each row with cover, title, period, join count, rating, like
 * count and a category label, and switches between a browse mode and a select mode. setBooks and
 * appendBooks fill the list, and the LoadingListener callbacks drive selection. setLoading turns
 * select mode on or off and empties the selection, onLoadFinished selects every listed book, and
 * onRetry removes the selected books from the list. In browse mode a row tap queues a study
 * history job and opens the player; in select mode it toggles that row's selection. The like area
 * updates the item at once and queues a vote job in the background.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BookListAdapter2 extends RecyclerView.Adapter implements LoadingListener {

    private List<ContentItem> books = new ArrayList<ContentItem>(35);
    private boolean showSelect;
    /**
     * Selected items, shared by the row click listeners and the LoadingListener callbacks.
     * Membership relies on ContentItem's equals and hashCode, and getSelectedBooks returns this
     * same set rather than a copy.
     */
    private HashSet<ContentItem> selectedBooks = new HashSet<>();
    /**
     * Held weakly so the adapter does not keep the activity alive; browse-mode taps do nothing
     * once it is gone.
     */
    private WeakReference<Activity> activityRef;

    public BookListAdapter2(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public HashSet<ContentItem> getSelectedBooks() {
        return selectedBooks;
    }

    @Override
    public void setLoading(boolean loading) {
        // The flag only decides whether rows show the select sign and which click listener they
        // get. Every call starts with an empty selection.
        this.showSelect = loading;
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Marks every book now in the list as selected, so a following onRetry would remove them
        // all.
        selectedBooks.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public void onRetry() {
        // drops every selected book from the list
        Iterator<ContentItem> iterator = selectedBooks.iterator();
        while (iterator.hasNext()) {
            ContentItem item = iterator.next();
            while (books.contains(item)) {
                // The position is taken before the remove, while indexOf can still find the item.
                // Every copy of an item appended twice goes.
                notifyItemRemoved(books.indexOf(item));
                books.remove(item);
            }
        }
        // Emptied after the loop so no removed item stays selected.
        selectedBooks.clear();
        // The removals above fire no onChanged, which the list screens watch for the empty view.
        notifyDataSetChanged();
    }

    public void bindBookHolder(BookItemHolder holder, final int index) {
        final ContentItem item = books.get(index);
        holder.selectSign.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        // Number and count are padded to two digits below 10, so number 3 of 12 gives 第03/12期 and
        // 15 of 20 gives 第15/20期.
        holder.periodsText.setText(
                "第" + (item.getNumber() < 10 ? "0" : "") + item.getNumber() + "/" + (item.getCount() < 10 ? "0" : "") + item.getCount()
                        + "期");

        // Checked against the set on every bind, so the redraw after a toggle swaps the icon.
        holder.selectSign.setImageResource(selectedBooks.contains(item) ? R.drawable.user_ic_supervise_select : R.drawable.user_ic_supervise_unselect);
        // A listener is set in both branches, since a recycled row may still carry the one from
        // the other mode.
        if (showSelect) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedBooks.contains(item)) {
                        selectedBooks.remove(item);
                    } else {
                        selectedBooks.add(item);
                    }
                    // Redraws every row so this row's select sign is rebound from the set.
                    BookListAdapter2.this.notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = activityRef.get();
                    if (activity == null)
                        return;
                    // The study history job is queued before the player opens. The user id is read
                    // from preferences under SP_KEY_USER_ID.
                    TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(
                            new StudyHistoryJob("1", item.getId() + "",
                                    MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                    PictureBookPlayActivity.start(
                            activity,
                            DeviceInfo.appendCommonParams(item.getUrl()));
                }
            });
        }

        holder.coverView.setImageURI(item.getImgUrl());
        holder.nameText.setText(item.getTitle());
        holder.joinText.setText(item.getNumJoin() + "人参与");
        holder.ratingBar.setRating(item.getStar());
        holder.starText.setText(item.getPointPraise() + "");
        holder.starText.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getResources().getDrawable(item.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);

        // Once voted, the like area gets no listener, so each item can be liked once from this
        // list. Passing null also clears a listener left on a recycled row.
        if (item.isVoted()) {
            holder.starLayout.setOnClickListener(null);
        } else {
            holder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is changed before the vote job is queued, so the higher count and
                    // the pressed icon show right after the redraw.
                    item.setVoted(true);
                    item.setPointPraise(item.getPointPraise() + 1);
                    BookListAdapter2.this.notifyDataSetChanged();
                    TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(
                            new BannerDetailVoteJob(item.getBannerType(), item.getId() + "",
                                    MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                }
            });
        }

        // Banner types 1 to 5 each pick their own label; any other value, such as 0 or 6, falls
        // back to the communicate label.
        holder.labelImage.setImageResource(1 == item.getBannerType() ? R.drawable.label_life :
                2 == item.getBannerType() ? R.drawable.label_culture :
                        3 == item.getBannerType() ? R.drawable.label_emotion :
                                4 == item.getBannerType() ? R.drawable.label_character :
                                        5 == item.getBannerType() ? R.drawable.label_eq : R.drawable.label_communicate);

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindBookHolder((BookItemHolder) viewHolder, position);
    }

    public void setBooks(List<ContentItem> books) {
        // A null or empty list is ignored and the current books stay, so this call cannot clear
        // the list.
        if (books != null && books.size() > 0) {
            this.books.clear();
            this.books.addAll(books);
            this.notifyDataSetChanged();
        }
    }

    public void appendBooks(List<ContentItem> books) {
        if (books != null && books.size() > 0) {
            // Items are added as given with no duplicate check, which is why onRetry removes
            // repeated copies.
            this.books.addAll(books);
            this.notifyDataSetChanged();
        }
    }

    public BookItemHolder createBookHolder(ViewGroup parent, int viewType) {
        return new BookItemHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_list_book_item, parent, false));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createBookHolder(parent, viewType);
    }

    /**
     * Caches the row's views, looked up once per inflated layout and reused on every bind.
     */
    class BookItemHolder extends RecyclerView.ViewHolder {
        AppCompatImageView selectSign;
        SimpleDraweeView coverView;
        AppCompatTextView nameText;
        AppCompatTextView joinText;
        RatingBar ratingBar;
        AppCompatTextView starText;
        AppCompatImageView labelImage;
        AppCompatTextView periodsText;
        View starLayout;

        public BookItemHolder(View itemView) {
            super(itemView);

            this.selectSign = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
            this.coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            this.nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            this.joinText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            this.starText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            this.labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            this.periodsText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            this.starLayout = itemView.findViewById(R.id.starLayout);
        }
    }
}
