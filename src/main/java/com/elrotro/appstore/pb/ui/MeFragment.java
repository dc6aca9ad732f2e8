/*
 * Builds the profile screen: a user header with avatar, nickname, age band and a gender icon, a
 * list of menu rows that open native screens or in-app web pages, and a pull-to-refresh that
 * reloads the user record from the server. Server data never goes straight into the views.
 * onRefresh writes the server fields into MkbPreferences and then calls refreshUserInfo, which,
 * like onResume, reads everything back from those preferences. The inflated view tree is kept in
 * rootView and built only once, so the lookups, listeners and row setup are not repeated when the
 * fragment's view is requested again.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.UpdateResponse;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

/**
 * Acts as its own click listener for every menu row and the settings button, and as the refresh
 * listener for the pull-down header.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {


    /**
     * Cached inflated layout; once non-null, every view field below has already been looked up and
     * wired.
     */
    View rootView;

    View userLayout;
    View titleBackground;
    View titleText;

    NestedScrollView scrollView;

    View orderLayout;
    View integralLayout;
    View couponsLayout;
    View historyLayout;
    View downloadLayout;

    View serviceLayout;
    View issueLayout;
    View versionLayout;

    SimpleDraweeView coverImage; //头像
    AppCompatTextView nameText; //姓名
    AppCompatTextView ageText; //年龄

    RecyclerRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only on the first call; later calls return the same tree, and only the
        // settings button listener below is set again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_me, container, false);

            scrollView = (NestedScrollView) rootView.findViewById(R.id.NestedScrollView);

            userLayout = rootView.findViewById(R.id.userLayout);
            titleBackground = rootView.findViewById(R.id.titleBackground);
            titleText = rootView.findViewById(R.id.titleText);

            // Nested scrolling is turned off, so scroll deltas from this view are not dispatched
            // to an enclosing nested-scrolling parent.
            scrollView.setNestedScrollingEnabled(false);
            // the title bar fades in while the user header scrolls out of view
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // The part of the header still visible is max(height - scrollY, 0), and alpha
                    // is one minus that part's share of the height. With a 200 px header and
                    // scrollY 50, 150 px remain and alpha is 0.25; from scrollY 200 onward alpha
                    // is 1.
                    titleBackground.setAlpha(1.0f - (userLayout.getHeight() - scrollY > 0 ? userLayout.getHeight() - scrollY : 0) * 1.0f / userLayout.getHeight());
                    // Uses the same formula as the line above, so the title text always fades in
                    // step with its background.
                    titleText.setAlpha(1.0f - (userLayout.getHeight() - scrollY > 0 ? userLayout.getHeight() - scrollY : 0) * 1.0f / userLayout.getHeight());
                }
            });
            // Starts fully transparent to match scrollY 0, because the listener only fires once
            // the user scrolls.
            titleBackground.setAlpha(0.0f);
            titleText.setAlpha(0.0f);


            orderLayout = rootView.findViewById(R.id.orderLayout);
            integralLayout = rootView.findViewById(R.id.integralLayout);
            couponsLayout = rootView.findViewById(R.id.couponsLayout);
            historyLayout = rootView.findViewById(R.id.historyLayout);
            downloadLayout = rootView.findViewById(R.id.downLayout);

            serviceLayout = rootView.findViewById(R.id.serviceLayout);
            issueLayout = rootView.findViewById(R.id.issueLayout);
            versionLayout = rootView.findViewById(R.id.versionLayout);

            versionLayout.setOnClickListener(this);
            issueLayout.setOnClickListener(this);
            serviceLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            historyLayout.setOnClickListener(this);
            couponsLayout.setOnClickListener(this);
            integralLayout.setOnClickListener(this);
            orderLayout.setOnClickListener(this);

            // Every menu row has icon and name children, so each row's icon and label are filled
            // in here one row at a time.
            ImageView icon = (ImageView) versionLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_version);
            AppCompatTextView name = (AppCompatTextView) versionLayout.findViewById(R.id.name);
            name.setText("版本信息");

            icon = (ImageView) serviceLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_service);
            name = (AppCompatTextView) serviceLayout.findViewById(R.id.name);
            name.setText("客服");

            icon = (ImageView) issueLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_question);
            name = (AppCompatTextView) issueLayout.findViewById(R.id.name);
            name.setText("问题反馈");

            // The feedback row is set up like the others but hidden from the start.
            issueLayout.setVisibility(View.GONE);

            icon = (ImageView) orderLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_order);
            name = (AppCompatTextView) orderLayout.findViewById(R.id.name);
            name.setText("我的订单");

            icon = (ImageView) integralLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_integral);
            name = (AppCompatTextView) integralLayout.findViewById(R.id.name);
            name.setText("我的积分");

            icon = (ImageView) historyLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_history);
            name = (AppCompatTextView) historyLayout.findViewById(R.id.name);
            name.setText("阅读历史");

            icon = (ImageView) downloadLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_download);
            name = (AppCompatTextView) downloadLayout.findViewById(R.id.name);
            name.setText("我的下载");

            icon = (ImageView) couponsLayout.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.user_ic_coupon);
            name = (AppCompatTextView) couponsLayout.findViewById(R.id.name);
            name.setText("我的优惠券");

            // Only the version row uses the message child, which shows the version string.
            final AppCompatTextView message = (AppCompatTextView) versionLayout.findViewById(R.id.message);
            message.setText("1.0.1.180726");

            coverImage = (SimpleDraweeView) rootView.findViewById(R.id.cover);
            nameText = (AppCompatTextView) rootView.findViewById(R.id.nameText);
            ageText = (AppCompatTextView) rootView.findViewById(R.id.ageText);

            refreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.RecyclerRefreshLayout);
            // Replaces the pull indicator with a custom header view built on the application
            // context from MBKApplication.instance.
            refreshLayout.setRefreshView(new MTRefreshHeaderView2(MBKApplication.instance), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refreshLayout.setOnRefreshListener(this);
        }

        // This listener is set on every call, outside the one-time setup, on the same cached
        // button.
        rootView.findViewById(R.id.settingsButton).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads preferences on each resume, so values stored while another screen was in front
        // appear when the user comes back.
        refreshUserInfo();
    }

    /**
     * Copies the stored profile into the header views. It reads only preferences, never the
     * network, and is called both on resume and after a successful refresh.
     */
    void refreshUserInfo() {

        coverImage.setImageURI(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_HEAD_PORTRAITS"));

        // Falls back to a default nickname when none is stored.
        nameText.setText(MkbPreferences.getStringOrDefault(MBKApplication.instance, "SP_KEY_USER_NICKNAME", "麦宝宝"));

        int ageLevel = MkbPreferences.getInt(MBKApplication.instance, "SP_KEY_AGE_LEVEL", 1);
        // Levels 1 to 5 each map to an age label. 0, 6 or any other stored value falls through to
        // the same label as level 1, which is also the default when the key is absent.
        ageText.setText(1 == ageLevel ? "0-3岁" : 2 == ageLevel ? "4岁" : 3 == ageLevel ? "5岁" : 4 == ageLevel ? "6岁" : 5 == ageLevel ? "6岁以上" : "0-3岁");
        int sex = MkbPreferences.getInt(MBKApplication.instance, "SP_KEY_SEX", 1);
        // Sex 1, which is also the default, puts the boy icon at the right end of the name; every
        // other value gets the girl icon.
        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, 1 == sex ? getResources().getDrawable(R.drawable.user_ic_boy) : getResources().getDrawable(R.drawable.user_ic_girl), null);

    }

    @Override
    public void onClick(View v) {
        // Rows without a case here, such as the hidden feedback row, do nothing when tapped.
        switch (v.getId()) {
            case R.id.settingsButton:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.versionLayout:
                startActivity(new Intent(getActivity(), AppVersionActivity.class));
                break;
            case R.id.serviceLayout:
                // Every web row passes its page address through DeviceInfo.appendCommonParams
                // before opening. Service and coupons use start, while orders and points use
                // startWithRefresh with false.
                H5WebViewActivity.start(getActivity(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/kefu.html"));
                break;
            case R.id.orderLayout:
                H5WebViewActivity.startWithRefresh(getActivity(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/myOrderList.html"), false);
                break;
            case R.id.integralLayout:
                H5WebViewActivity.startWithRefresh(getActivity(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/myPoints.html"), false);
                break;
            case R.id.couponsLayout:
                H5WebViewActivity.start(getActivity(), DeviceInfo.appendCommonParams("http://www.shop.example:80/myhtml/shopMall/html/myCoupon.html"));

                break;
            case R.id.downLayout:

                startActivity(new Intent(getActivity(), DownloadActivity.class));
                break;
            case R.id.historyLayout:

                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;

        }
    }

    /**
     * Sends the stored user id and token. The request runs on an io thread and the callback on the
     * main thread.
     */
    @Override
    public void onRefresh() {
        //刷新用户信息
        ApiClient.apiService.findUserByUserId(MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID"), MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_TOKEN"))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new ApiSubscriber<UpdateResponse>(UpdateResponse.class) {

                    @Override
                    public void onSuccess(UpdateResponse updateResponse) {
                        // The spinner stops on any success callback, before the result code is
                        // checked.
                        refreshLayout.setRefreshing(false);
                        // Only result 1 is treated as a valid profile; any other code leaves the
                        // stored values and the views unchanged.
                        if (1 == updateResponse.getResult()) {
                            // Nickname and image URL go through Uri.decode before they are stored,
                            // so the header later reads the decoded text.
                            MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_NICKNAME", Uri.decode(updateResponse.getInfo().getPetName()));
                            MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_SEX", updateResponse.getInfo().getGender());
                            MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_AGE_LEVEL", updateResponse.getInfo().getAge());
                            MkbPreferences.putString(MBKApplication.instance, "SP_KEY_HEAD_PORTRAITS", Uri.decode(updateResponse.getInfo().getImgUrl()));
                            // Phone, coupon count and point count are stored, but this fragment
                            // does not display them.
                            MkbPreferences.putString(MBKApplication.instance, "SP_KEY_USER_PHONE", updateResponse.getInfo().getPhone());
                            MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_COUPON_NUM", updateResponse.getInfo().getCouponNum());
                            MkbPreferences.putInt(MBKApplication.instance, "SP_KEY_POINT_NUM", updateResponse.getInfo().getPointNum());
                            // Redraws the header from the preferences just written.
                            refreshUserInfo();
                        }
                    }
                });
    }
}
