/*
 * Builds one row of the home list that hosts a horizontally scrolling strip of up to six
 * commodities plus a more button. The row's view is the header view handed in at construction, not
 * an inflated layout. The first bind attaches a horizontal layout manager and the inner adapter,
 * which renders cover, name, remark and prices for each commodity. setCommodities trims the list
 * and refreshes the inner adapter. A tap on an item opens a product page in the in-app web view,
 * and a tap on the more button is reported to a listener.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Commodity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommodityAdapter extends DelegateAdapter.Adapter {

    /**
     * Null until setCommodities is called; the inner adapter treats null as zero items.
     */
    private List<Commodity> commodities;
    private HomeTitleAdapter.OnMoreClickListener moreListener;
    /**
     * Externally supplied view reused as the single row. It must contain the RecyclerView and
     * moreButton ids that MoreViewHolder looks up.
     */
    View headerView;
    private WeakReference<Activity> activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMoreHolder((MoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreHolder(parent, viewType);
    }

    class CommodityViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        AppCompatTextView name;
        AppCompatTextView realPrice;
        AppCompatTextView originalPrice;
        AppCompatTextView description;

        public CommodityViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.cover);
            name = (AppCompatTextView) view.findViewById(R.id.nameText);
            realPrice = (AppCompatTextView) view.findViewById(R.id.currentPrice);
            originalPrice = (AppCompatTextView) view.findViewById(R.id.originalPrice);
            description = (AppCompatTextView) view.findViewById(R.id.description);
        }
    }

    /**
     * Feeds the horizontal strip inside the row. It reads the outer commodities field directly, so
     * it sees whatever setCommodities last stored.
     */
    RecyclerView.Adapter innerAdapter = new RecyclerView.Adapter() {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommodityHolder((CommodityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommodityHolder(parent, viewType);
        }

        public CommodityViewHolder createCommodityHolder(ViewGroup parent, int viewType) {
            return new CommodityViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_commodity_item, parent, false));
        }

        public void bindCommodityHolder(CommodityViewHolder holder, int position) {
            final Commodity commodity = commodities.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity actv = activity.get();
                    if (actv != null) {
                        // The product page URL carries the commodity id as a query value and gets
                        // the shared common parameters appended before it opens in the in-app web
                        // view. Nothing opens once the activity has been collected.
                        H5WebViewActivity.start(actv, DeviceInfo.appendCommonParams("http://shop.example:80/myhtml/shopMall/html/goodsInfo.html?skuConfId=" + commodity.getId()));
                    }
                }
            });

            holder.cover.setImageURI(commodity.getDisplayUrl());
            holder.name.setText(commodity.getName());
            holder.description.setText(commodity.getRemark());
            // The current price is prefixed with a currency sign, and the original price with a
            // label and the same sign, each using the value's default string form.
            holder.realPrice.setText("￥" + commodity.getRealPrice());
            holder.originalPrice.setText("原价:￥" + commodity.getPrice());
        }

        @Override
        public int getItemCount() {
            return commodities == null ? 0 : commodities.size();
        }
    };

    public CommodityAdapter(Activity activity, View headerView) {
        this.activity = new WeakReference<>(activity);
        this.headerView = headerView;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    public void setOnMoreClickListener(HomeTitleAdapter.OnMoreClickListener listener) {
        this.moreListener = listener;
    }


    class MoreViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private View moreButton;

        public MoreViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
            moreButton = view.findViewById(R.id.moreButton);
        }
    }

    public MoreViewHolder createMoreHolder(ViewGroup parent, int viewType) {
        // Every call wraps the same header view, so this row relies on one live holder at a time.
        return new MoreViewHolder(headerView);
    }


    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
        // Lists longer than six are cut to their first six: 10 items show indexes 0 to 5, while 4
        // items or null pass through unchanged.
        if (commodities != null && commodities.size() > 6)
            this.commodities = commodities.subList(0, 6);
        innerAdapter.notifyDataSetChanged();
    }

    public void bindMoreHolder(MoreViewHolder holder, int position) {
        // The layout manager and inner adapter are attached only on the first bind of this view;
        // later binds only reset the more button's listener.
        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL,
                    false));
            holder.recyclerView.setAdapter(innerAdapter);
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    // Passes the selection section so the listener knows which section's more
                    // button was pressed. Without a listener the tap does nothing.
                    moreListener.onMoreClick(HomeTitleAdapter.HomeSection.MT_SELECTION);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row: the header with its strip.
        return 1;
    }
}
