package com.elrotro.appstore.pb.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.elrotro.appstore.pb.R;

public class HomeTitleAdapter extends DelegateAdapter.Adapter<HomeTitleAdapter.TitleViewHolder> {
    String title;
    boolean showMore;
    /**
     * Read at click time rather than at bind time, so setListener can be called before or after
     * the row is bound.
     */
    OnMoreClickListener listener;
    /**
     * Passed back unchanged to the listener, so each adapter instance names its own section.
     */
    HomeSection section;

    public HomeTitleAdapter(HomeSection section, String title, boolean showMore) {
        this.title = title;
        this.showMore = showMore;
        this.section = section;
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTitleViewHolder(parent, viewType);
    }

    public TitleViewHolder createTitleViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TitleViewHolder holder, final int position) {
        holder.titleText.setText(title);
        // When showMore is false the button is gone, but it still gets a click listener.
        holder.moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set does nothing.
                if (listener != null) {
                    listener.onMoreClick(section);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one heading row, whatever the title.
        return 1;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText, moreButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.titleText);
            moreButton = (AppCompatTextView) itemView.findViewById(R.id.moreButton);
        }
    }

    /**
     * Implemented by the screen that owns the sections; it receives the section whose "more" was
     * tapped.
     */
    public interface OnMoreClickListener {
        void onMoreClick(HomeSection section);
    }

    public enum HomeSection {
        DAILY_RECOMMENDATION, HIGH_QUALITY_GOODS_EARLY_EDUCATION, PARENT_CHILD_TOPIC, THIS_WEEK_THE_PROJECTS, MT_SELECTION
    }
}
