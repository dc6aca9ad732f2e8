/*
 * Puts a horizontally scrolling strip of ad covers into a vlayout page as one single cell. The
 * outer adapter always reports one item, whose view is a RecyclerView built in createListHolder.
 * That RecyclerView uses the inner itemAdapter, which reads the shared items list at bind time.
 * setItems replaces the list and notifies both adapters. A tap on a cover opens its url according
 * to the ad's open model, through the weakly held activity.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Ad;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFineQualityAdapter extends DelegateAdapter.Adapter {

    private WeakReference<Activity> activityRef;
    private List<Ad> items;

    public HomeFineQualityAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    public void setItems(List<Ad> items) {
        this.items = items;
        notifyDataSetChanged();
        // The strip draws its covers from itemAdapter, so that adapter is notified as well as the
        // outer cell.
        itemAdapter.notifyDataSetChanged();
    }

    public void bindListHolder(NestedListHolder viewHolder, int index) {
    }

    @Override
    public int getItemCount() {
        // The whole strip is one cell, even when items is null or empty; the nested list then
        // shows nothing.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindListHolder((NestedListHolder) viewHolder, position);
    }

    /**
     * Created with the outer adapter and shared by every nested RecyclerView made in
     * createListHolder.
     */
    RecyclerView.Adapter itemAdapter = new RecyclerView.Adapter() {
        public FineQualityItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FineQualityItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_home_fine_quality_item, parent, false));
        }

        public void bindItemHolder(FineQualityItemHolder viewHolder, int index) {
            // Read at bind time, so items is not null here while getItemCount reports entries.
            final Ad ad = items.get(index);
            viewHolder.cover.setImageURI(ad.getImgUrl());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens once the activity is gone. Only the external viewer gets the
                    // common params appended; model 0 opens the web view in landscape and model 4
                    // in the default orientation, both with the raw url. Any other open model does
                    // nothing.
                    if (activityRef.get() != null) {
                        // open model 1: external viewer, 0 and 4: in-app web view
                        if (1 == ad.getOpenModel()) {
                            Uri uri = Uri.parse(DeviceInfo.appendCommonParams(ad.getUrl()));
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activityRef.get().startActivity(it);
                        } else if (0 == ad.getOpenModel()) {
                            H5WebViewActivity.startLandscape(activityRef.get(), ad.getUrl());
                        } else if (4 == ad.getOpenModel()) {
                            H5WebViewActivity.start(activityRef.get(), ad.getUrl());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((FineQualityItemHolder) viewHolder, position);
        }
    };

    public NestedListHolder createListHolder(ViewGroup parent, int viewType) {
        RecyclerView wrapper = new RecyclerView(parent.getContext());
        // The shorter screen side is used as the strip width in either orientation.
        int min = Math.min(parent.getContext().getResources().getDisplayMetrics().widthPixels, parent.getContext().getResources().getDisplayMetrics().heightPixels);
        wrapper.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // height follows a 188:75 ratio of the shorter screen side, scaled to 80%
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(min, (int) (min * 75 / 188 * 0.8f)));
        wrapper.setAdapter(itemAdapter);
        return new NestedListHolder(wrapper);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createListHolder(parent, viewType);
    }

    class FineQualityItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;

        public FineQualityItemHolder(View itemView) {
            super(itemView);
            this.cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        }
    }

    class NestedListHolder extends RecyclerView.ViewHolder {
        public NestedListHolder(View itemView) {
            super(itemView);
        }
    }
}
