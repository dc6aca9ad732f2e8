/*
 * Renders a vertical run of list items, each with a cover, headline and subtitle, as one section
 * of a delegate-adapter list. Data comes from setData, which replaces the items and the category
 * table, or from appendData, which grows the items; both refresh the whole section. A tap opens
 * the detail screen for the category the item refers to, looked up in the category table. An item
 * without a category instead opens its URL according to its open mode.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ListItem;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.PictureBookDetailsActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class SpecialTopAdapter extends DelegateAdapter.Adapter {


    class SpecialTopViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        AppCompatTextView headline;
        AppCompatTextView subtitle;
        public SpecialTopViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.cover);
            headline = (AppCompatTextView) view.findViewById(R.id.headline);
            subtitle = (AppCompatTextView) view.findViewById(R.id.subtitle);
        }
    }




    /**
     * Assigned only for a non-null activity, and held weakly so the adapter does not keep the
     * activity reachable.
     */
    private WeakReference<Activity> activity;

    private List<ListItem> items;
    /**
     * Category table searched by sort number on each tap; replaced by every setData or appendData
     * call.
     */
    private List<Category>  sections;

    public SpecialTopAdapter(Activity activity){
        if(activity !=null)
            this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSpecialTopHolder((SpecialTopViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSpecialTopHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The linear helper lays out one row per item, unlike the single-row sections.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    public SpecialTopViewHolder createSpecialTopHolder(ViewGroup parent, int viewType) {
        return new SpecialTopViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_home_special_top_item, parent, false));
    }

    public void bindSpecialTopHolder(SpecialTopViewHolder holder, int position) {
        final ListItem item = items.get(position);
        holder.cover.setImageURI(item.getImgUrl());
        holder.headline.setText(item.getTitle());
        holder.subtitle.setText(item.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity actv = activity.get();
                if (actv != null) {
                    // A non-zero category type links to a category, and every category whose sort
                    // number equals it opens a detail screen: picture-book details for types below
                    // 7, audio details otherwise. For example, type 3 with a category of sort
                    // number 3 opens picture-book details, type 8 opens audio details, and no
                    // match opens nothing.
                    if (item.getCategoryType() != 0) {
                        for (Category cat : sections) {
                            if (cat.getSortNo() == item.getCategoryType()) {
                                if(item.getCategoryType() < 7)
                                    PictureBookDetailsActivity.start(actv, cat);
                                else
                                    AudioDetailsActivity.start(actv,cat);
                            }
                        }
                    } else {
                        // Items without a category fall back to open mode. Mode 1 goes to an
                        // external viewer with the common parameters appended, mode 0 to the
                        // landscape in-app page and mode 4 to the normal in-app page; other modes
                        // do nothing.
                        if (1 == item.getOpenModel()) { //browser
                            Uri target = Uri.parse(DeviceInfo.appendCommonParams(item.getUrl()));
                            actv.startActivity(new Intent(android.content.Intent.ACTION_VIEW, target));
                        } else if (item.getOpenModel() == 0) {
                            H5WebViewActivity.startLandscape(actv, item.getUrl());
                        } else if( 4 == item.getOpenModel()) {
                            H5WebViewActivity.start(actv, item.getUrl());
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Null items count as an empty section, which is the state before any data call.
        return items == null? 0 : items.size();
    }

    public void setData(List<ListItem> items, List<Category> sections) {
        this.items = items;
        this.sections = sections;
        notifyDataSetChanged();
    }

    public void appendData( List<ListItem> items,List<Category> sections) {
        // Sections are replaced even when items is null. A null items argument leaves the current
        // items unchanged. The first non-null list is adopted as the backing list, and later lists
        // are appended to it.
        this.sections = sections;
        if(items != null) {
            if (this.items == null)
                this.items = items;
            else
                this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
