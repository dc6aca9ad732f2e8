/*
 * Supplies the home screen's single banner row for a delegate-adapter list. The row inflates a
 * layout holding a view pager and an indicator, and a banner component drives paging and auto-play
 * through the shared page adapter below. setBanners fills the banner list. The page adapter reads
 * that list for the page count, images and tap targets, and updateAutoPlay checks it so that
 * rotation runs only when more than one banner exists. A tap opens an external viewer or an in-app
 * web page, chosen by the banner's open mode.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.BannerItem;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter {

    class BannerViewHolder extends RecyclerView.ViewHolder{

        ViewPager viewPager;
        com.shizhefei.view.indicator.Indicator indicator;

        public BannerViewHolder(View view) {
            super(view);
            viewPager = (ViewPager) view.findViewById(R.id.bannerViewPager);
            indicator = (com.shizhefei.view.indicator.Indicator) view.findViewById(R.id.banner_indicator);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBannerHolder((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    /**
     * Backing list read by the page adapter. Only setBanners changes it, and it starts empty, so
     * getCount returns 0 before data arrives.
     */
    private List<BannerItem> banners = new ArrayList<>();

    /**
     * The component currently driving the pager. It is null until the first bind and is replaced
     * whenever a holder with a fresh pager is bound.
     */
    private com.shizhefei.view.indicator.BannerComponent bannerComponent;
    /**
     * Held weakly so the adapter does not by itself keep the activity reachable; tap handlers
     * check for null before launching anything.
     */
    private WeakReference<Activity> activity;

    public BannerAdapter(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        // Always one row, because every banner lives inside that row's pager rather than as a
        // separate list item.
        return 1;
    }

    public BannerViewHolder createBannerHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_banner, parent, false));
    }

    public void bindBannerHolder(BannerViewHolder holder, int position) {

        // A pager that is already wired is left alone. For a fresh pager, the previous banner
        // component, if any, gets stopAutoPlay before a new one takes over this holder's views.
        if (holder.viewPager.getAdapter() == null) {
            if(bannerComponent != null)
                bannerComponent.stopAutoPlay();
            bannerComponent = new com.shizhefei.view.indicator.BannerComponent(holder.indicator, holder.viewPager, false);
            bannerComponent.setAdapter(indicatorAdapter);
            bannerComponent.startAutoPlay();
        }
        // Runs after the block above so that a component just started is stopped again when there
        // are zero or one banners. For example, with 1 banner startAutoPlay is followed at once by
        // stopAutoPlay.
        updateAutoPlay();
    }



    public void stopAutoPlay() {
        if (bannerComponent != null)
            bannerComponent.stopAutoPlay();
    }

    /**
     * A single page adapter shared by every banner component this adapter creates, so setBanners
     * can refresh whichever component is current through one notifyDataSetChanged call.
     */
    private final com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter indicatorAdapter = new com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.layout_banner_indicator_item, container, false);
            }
            // Indicator items are hidden when exactly one banner exists, so a lone page shows no
            // dot; with 2 or more banners each dot is visible.
            convertView.setVisibility(banners.size() == 1? View.GONE : View.VISIBLE);
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            final BannerItem banner = banners.get(position);
            if (convertView == null) {
                convertView = new SimpleDraweeView(container.getContext());
                ((SimpleDraweeView)convertView).getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
            }
            ((SimpleDraweeView)convertView).setImageURI(banner.getImgUrl());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing once the activity has been collected, since there is nothing
                    // left to launch from.
                    if(banner == null || activity.get() == null) return;
                    Activity actv = activity.get();
                    // Open mode picks the target. Mode 1 sends the URL, with the common parameters
                    // appended, to an external viewer via ACTION_VIEW. Mode 0 opens the in-app web
                    // page in landscape, mode 4 opens it normally, and any other value does
                    // nothing.
                    if( 1 == banner.getOpenModel()) { //browser
                        Uri target = Uri.parse(DeviceInfo.appendCommonParams(banner.getUrl()));
                        actv.startActivity(new Intent(android.content.Intent.ACTION_VIEW, target));
                    } else if(banner.getOpenModel() == 0) {
                        H5WebViewActivity.startLandscape(actv, banner.getUrl());
                    }
                    else if( 4 == banner.getOpenModel())
                        H5WebViewActivity.start(actv, banner.getUrl());
                }
            });
            return convertView;
        }
    };


    // auto-play only when there is more than one banner
    public void updateAutoPlay() {
        // Start or stop depends only on the current banner count: 3 banners start rotation, while
        // 1 or 0 stop it. Nothing happens before a component exists.
        if (bannerComponent != null) {
            if (banners.size() > 1) {
                bannerComponent.startAutoPlay();
            } else {
                bannerComponent.stopAutoPlay();
            }
        }
    }

    public void setBanners(List<BannerItem> list) {
        // A null or empty list is ignored, so the banners last shown stay in place. A non-empty
        // list replaces the contents wholesale and refreshes the pager pages.
        if (list != null && list.size() > 0) {
            banners.clear();
            banners.addAll(list);
            indicatorAdapter.notifyDataSetChanged();
        }
    }
}
