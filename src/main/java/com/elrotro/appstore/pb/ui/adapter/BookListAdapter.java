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
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.model.Book;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.appstore.pb.model.PurchaseConfig;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.PictureBookDetailsActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends DelegateAdapter.Adapter<BookListAdapter.BookViewHolder> {
    /**
     * Null unless setBooks set it; while it is null the paywall check in the click handler never
     * blocks.
     */
    private PurchaseConfig purchaseConfig;
    private List<Book> books;
    /**
     * Used only by the MainActivity click path, which loops over it, so setData must supply it
     * before cells are tapped there.
     */
    private List<Category> categories;
    /**
     * A weak reference, so the adapter does not keep the activity alive; every use checks get()
     * for null.
     */
    private WeakReference<Activity> activityRef;

    public BookListAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
        // With auto-expand off, a lone item in the last row keeps its half width instead of
        // stretching across both columns.
        gridLayoutHelper.setAutoExpand(false);
        if (activityRef.get() != null && (activityRef.get() instanceof MainActivity)) {
            // The dimension is cast to int before scaling, so the integer result is truncated: a
            // 9.6px dimension gives 9*1/2 = 4 here and 9*3/2 = 13 in the other branch.
            gridLayoutHelper.setHGap(((int) MBKApplication.instance.getResources().getDimension(R.dimen.lrc_divider_height) * 1) / 2);
        } else {
            gridLayoutHelper.setHGap(((int) MBKApplication.instance.getResources().getDimension(R.dimen.lrc_divider_height) * 3) / 2);
        }
        return gridLayoutHelper;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, final int position) {
        final Book book = books.get(position);
        holder.coverImage.setImageURI(book.getImgUrl());
        holder.nameText.setText(book.getTitle());
        holder.participantText.setText(book.getNumJoin() + "人参与");
        holder.ratingBar.setRating(book.getStar());
        holder.starText.setText(book.getPointPraise() + "");
        // Number and count are zero-padded below 10, so number 3 of 12 reads as 03/12.
        holder.periodsText.setText("第" + (book.getNumber() < 10 ? "0" + book.getNumber() : book.getNumber()) + "/" + (book.getCount() < 10 ? "0" + book.getCount() : book.getCount()) + "期");
        holder.starText.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getContext().getResources().getDrawable(book.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);

        final Activity activity = activityRef.get();
        if (activity != null && activity instanceof MainActivity) {
            // Banner types 1 to 7 each pick their own label, and any other value, 8 included,
            // falls through to the last one.
            holder.labelImage.setImageResource(1 == book.getBannerType() ? R.drawable.label_life : 2 == book.getBannerType() ? R.drawable.label_culture : 3 == book.getBannerType() ? R.drawable.label_emotion : 4 == book.getBannerType() ? R.drawable.label_character : 5 == book.getBannerType() ? R.drawable.label_eq : 6 == book.getBannerType() ? R.drawable.label_communicate : 7 == book.getBannerType() ? R.drawable.label_story : R.drawable.label_whisper);
        } else {
            // Outside MainActivity the same view is used as a free badge and is shown only when
            // the book is free.
            holder.labelImage.setVisibility(book.isFree() ? View.VISIBLE : View.GONE);
        }

        // The listener is set or cleared on every bind because holders are reused between voted
        // and unvoted books.
        if (!book.isVoted()) {
            holder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vote is applied locally before the server job. The book is marked voted,
                    // its count is incremented, and it is broadcast as "bean" on
                    // "com.elrotro.thumb" so other screens can sync.
                    book.setVoted(true);
                    book.setPointPraise(book.getPointPraise() + 1);
                    Intent intent = new Intent("com.elrotro.thumb");
                    intent.putExtra("bean", book);
                    LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(intent);
                    // A full refresh redraws the icon and count and replaces this listener with
                    // null, because the book is now voted.
                    notifyDataSetChanged();
                    TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new BannerDetailVoteJob(book.getBannerType(), book.getId() + "", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                }
            });
        } else {
            holder.starLayout.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity was captured at bind time, so the branch follows the host as it was
                // when the cell was bound.
                if (activity != null && (activity instanceof MainActivity)) {
                    // There is no break: every category whose sortNo equals the banner type opens
                    // a screen.
                    for (Category category : categories) {
                        if (book.getBannerType() == category.getSortNo()) {
                            // Types below 7 open the picture-book details screen; 7 and above open
                            // the audio details screen.
                            if (book.getBannerType() < 7) {
                                PictureBookDetailsActivity.start(activity, category);
                            } else {
                                AudioDetailsActivity.start(activity, category);
                            }
                        }
                    }
                } else {
                    // Playback is blocked only when the book is paid, a config exists and it is
                    // not marked purchased.
                    if (!book.isFree() && purchaseConfig != null && !purchaseConfig.isPurchased()) {
                        ToastUtils.show("购买后才能播放哦~");
                        if (activity != null && purchaseConfig != null) {
                            // Opens the purchase page in a web view, with the config's id added as
                            // a query parameter and the common parameters appended by DeviceInfo.
                            H5WebViewActivity.start(activity, DeviceInfo.appendCommonParams("http://www.bookshop.example:80/myhtml/shopMall/html/bookInfo.html?skuConfId=" + purchaseConfig.getConfId()));
                        }
                    } else if (activity != null) {
                        // Playing also queues a study-history job of kind "1" with the book id and
                        // the stored user id.
                        PictureBookPlayActivity.start(activity, book.getUrl());
                        //发送历史记录
                        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new StudyHistoryJob("1", book.getId() + "", MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero until setData or setBooks has supplied a list.
        return books == null ? 0 : books.size();
    }

    public void setData(List<Book> books, List<Category> categories) {
        this.books = books;
        this.categories = categories;
        notifyDataSetChanged();
    }

    // Applies the vote state of a matching item and refreshes only that row
    public void updateVoteStatus(ContentItem item) {
        if (item != null && books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).getBannerType() == item.getBannerType() && item.getId().equalsIgnoreCase(books.get(i).getId() + "")) {
                    books.get(i).setVoted(item.isVoted());
                    books.get(i).setPointPraise(item.getPointPraise());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setBooks(final List<ContentItem> contentItems, PurchaseConfig purchaseConfig) {
        // A null or empty list changes nothing, so the previous books and purchaseConfig stay in
        // place.
        if (contentItems != null && contentItems.size() > 0) {
            // A new list is built on each call, so later changes to contentItems do not reach the
            // adapter.
            this.books = new ArrayList<>(contentItems.size());
            for (ContentItem contentItem : contentItems) {
                Book book = new Book();
                books.add(book);
                book.setPointPraise(contentItem.getPointPraise());
                book.setVoted(contentItem.isVoted());
                book.setBannerType(contentItem.getBannerType());
                book.setCount(contentItem.getCount());
                book.setCreateTime(contentItem.getCreateTime());
                book.setDescription(contentItem.getDescription());
                // The id is parsed as an int, so a non-numeric content id throws
                // NumberFormatException and the call stops partway.
                book.setId(Integer.parseInt(contentItem.getId()));
                book.setImgUrl(contentItem.getImgUrl());
                book.setUrl(contentItem.getUrl());
                book.setNumber(contentItem.getNumber());
                book.setNumJoin(contentItem.getNumJoin());
                book.setTitle(contentItem.getTitle());
                book.setUserId(contentItem.getUserId());
                book.setStatus(contentItem.getStatus());
                book.setLengthTime(contentItem.getLengthTime());
                book.setSize(contentItem.getSize());
                book.setScreen(contentItem.getScreen());
                book.setStar(contentItem.getStar());
                book.setFree(contentItem.isFree());
            }
            // The config is stored only together with a non-empty list.
            this.purchaseConfig = purchaseConfig;
            notifyDataSetChanged();
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        AppCompatTextView nameText, participantText, starText, periodsText;
        RatingBar ratingBar;
        View starLayout;
        AppCompatImageView labelImage;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            participantText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            starText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            periodsText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            starLayout = itemView.findViewById(R.id.starLayout);
        }
    }
}
