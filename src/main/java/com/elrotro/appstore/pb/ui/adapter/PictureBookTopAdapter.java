/*
 * Shows the header of a picture book details page as one vlayout cell with a cover image and an
 * expandable description. setTopInfo stores the header data and redraws. Binding fills the views
 * only when that data is present, so before the first call the cell keeps its layout's own
 * content.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Activity2;
import com.elrotro.appstore.pb.view.MBKExpandableTextView;

public class PictureBookTopAdapter extends DelegateAdapter.Adapter {

    private Activity2 topInfo;

    public void bindTopHolder(PictureBookTopHolder viewHolder, int index) {
        // A null topInfo leaves the views as they were, including values from an earlier bind.
        if (topInfo != null) {
            viewHolder.cover.setImageURI(topInfo.getImgUrl());
            viewHolder.descriptionView.setText(topInfo.getDescription());
        }
    }

    public void setTopInfo(Activity2 topInfo) {
        this.topInfo = topInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one cell, even before setTopInfo is called.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindTopHolder((PictureBookTopAdapter.PictureBookTopHolder) viewHolder, position);
    }

    class PictureBookTopHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        MBKExpandableTextView descriptionView;

        public PictureBookTopHolder(View itemView) {
            super(itemView);
            this.cover = (SimpleDraweeView) itemView.findViewById(R.id.SimpleDraweeView);
            this.descriptionView = (MBKExpandableTextView) itemView.findViewById(R.id.ExpandableTextView);
        }
    }

    public PictureBookTopAdapter.PictureBookTopHolder createTopHolder(ViewGroup parent, int viewType) {
        return new PictureBookTopAdapter.PictureBookTopHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.layout_picture_book_details_item_top,
                                        parent, false));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single layout helper fits the one header cell this adapter reports.
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTopHolder(parent, viewType);
    }
}
