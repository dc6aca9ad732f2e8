/*
 * Hosts one H5 page in a WebView and lets that page drive the app. onCreateView builds the view
 * once, loads the "url" argument and wires three hooks: ProgressChromeClient for the progress bar
 * and pull-to-refresh state, mH5WebViewClient for error display and custom link schemes (pay,
 * share, open-browser, in-app intents, back, tel, weixin), and JsBridge, exposed to page scripts
 * as "nativeAndroid". pageHost is shared by the client and the bridge: each page start records the
 * new host, and the bridge reads or writes stored values only while that host matches the host of
 * the launch url. Share outcomes go back to the page through its shareComplete function.
 */
package com.elrotro.appstore.pb.ui.h5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.BuildConfig;
import com.elrotro.appstore.pb.model.GoodsItem;
import com.elrotro.appstore.pb.payment.HuaweiPayManager;
import com.elrotro.appstore.pb.payment.PaymentHelper;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.MoreActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.ui.adapter.HomeTitleAdapter;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.network.PaySdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fragment that also acts as the pull-to-refresh listener, so a pull and a tap on the error view
 * both end in onRefresh, which reloads the page.
 */
public class H5WebViewFragment extends BaseFragment implements RecyclerRefreshLayout.OnRefreshListener {

    private WebView mWebView;
    /**
     * Retry view shown in place of the WebView whenever the main frame of the current load failed.
     */
    private View mLoadErrorView;
    private RecyclerRefreshLayout mRecyclerRefreshLayout;
    private ProgressBar mProgressBar;
    /**
     * Stays null unless the device is Huawei and a Huawei pay key is configured; every Huawei path
     * checks it, and null makes payment links fall through to the other providers.
     */
    private HuaweiPayManager mHwPayManger;
    /**
     * Root view kept across onCreateView calls so the WebView and its loaded page are built only
     * once per fragment instance.
     */
    private View mView;
    /** The host of the page on show: the bridge gives the user's values only to the host that the app opened. */
    private volatile String pageHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeated call the cached view is returned as is, skipping all setup, so the page is
        // not reloaded.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragmen_web_view, container, false);
            // Both conditions are needed: a Huawei pay key and a Huawei device; otherwise
            // mHwPayManger stays null.
            if (!TextUtils.isEmpty(DeviceInfo.getHuaweiPayKey(MBKApplication.instance)) && DeviceInfo.isHuawei(MBKApplication.instance)) {
                mHwPayManger = new HuaweiPayManager((BaseActivity) getActivity());
            }
            mLoadErrorView = mView.findViewById(R.id.online_error_btn_retry);
            mLoadErrorView.setVisibility(View.GONE);
            mWebView = (WebView) mView.findViewById(R.id.WebView);
            mRecyclerRefreshLayout = (RecyclerRefreshLayout) mView.findViewById(R.id.RecyclerRefreshLayout);
            MTRefreshHeaderView2 mtRefreshHeaderView = new MTRefreshHeaderView2(MBKApplication.instance);
            mRecyclerRefreshLayout.setRefreshView(mtRefreshHeaderView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBar);

            setupWebView();
            // The bridge is attached before the first loadUrl so scripts on the first page can
            // already call it.
            JsBridge jsBridge = new JsBridge();
            mWebView.addJavascriptInterface(jsBridge, "nativeAndroid");
            // pageHost is set before loading so the bridge's host check passes for the launch page
            // from the start; onPageStarted then keeps it current.
            pageHost = Uri.parse(getArguments().getString("url")).getHost();
            mWebView.loadUrl(getArguments().getString("url"));
            mWebView.setWebChromeClient(new ProgressChromeClient());
            mRecyclerRefreshLayout.setOnRefreshListener(this);
            mLoadErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5WebViewFragment.this.onRefresh();
                }
            });
            // The WebViewClient is set last, after loadUrl, but before the load can report events,
            // since those arrive later on the UI thread.
            mWebView.setWebViewClient(mH5WebViewClient);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh defaults to on when the argument is absent.
        boolean isEnableRefresh = getArguments().getBoolean("isEnableRefresh", true);
        mRecyclerRefreshLayout.setEnabled(isEnableRefresh);
        // Inside PictureBookPlayActivity refresh is always off, whatever the argument says.
        if (getActivity() instanceof PictureBookPlayActivity) {
            mRecyclerRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here and turned off by ProgressChromeClient once progress
        // reaches 100.
        mRecyclerRefreshLayout.setRefreshing(true);
        mWebView.reload();
    }

    /**
     * Drives the top progress bar from load progress and ends the pull-to-refresh spinner when a
     * load completes.
     */
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the percentage, for example 40 of a max of 100; at 100 the
            // bar hides and refreshing stops.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(View.GONE);
                mRecyclerRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }

    /**
     * Last tel: link the page opened, kept so onRequestPermissionsResult can call or dial that
     * number later.
     */
    private Uri uri;

    /**
     * Shows the retry view or the WebView depending on whether the current main-frame load failed,
     * and intercepts custom link schemes. hasError lives for one load: it is cleared on start and
     * set by a main-frame error or by finishing on the error data URL.
     */
    protected WebViewClient mH5WebViewClient = new WebViewClient() {
        private boolean hasError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updating pageHost on every start is what makes JsBridge refuse stored values once
            // the page moves to another host.
            pageHost = Uri.parse(url).getHost();
            hasError = false;
            mLoadErrorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
            mWebView.setVisibility(hasError ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of sub-resources such as images or scripts are ignored, so one broken image
            // does not hide the whole page.
            if (!request.isForMainFrame()) {
                return;
            }
            hasError = true;
            mLoadErrorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
            mWebView.setVisibility(hasError ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finish on this data URL is also treated as a failed load, even when
            // onReceivedError did not set the flag.
            if (url.equalsIgnoreCase("data:text/html,chromewebdata")) {
                hasError = true;
            }
            mLoadErrorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
            mWebView.setVisibility(hasError ? View.GONE : View.VISIBLE);
            // Only H5WebViewActivity shows the page title in its toolbar; other hosts keep their
            // own.
            if (getActivity() instanceof H5WebViewActivity) {
                ((H5WebViewActivity) getActivity()).setToolbarTitle(view.getTitle());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Inside MainActivity no link navigates in place: every URL opens in a new
            // H5WebViewActivity with the common parameters appended, and true stops this WebView
            // from loading it.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                H5WebViewActivity.start(getActivity(), DeviceInfo.appendCommonParams(url));
                return true;
            }
            try {
                if (TextUtils.isEmpty(url)) {
                    // An empty URL gets the default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Uri uri = Uri.parse(url);
                if (TextUtils.equals(uri.getScheme(), "intent")) {
                    if (uri.getHost().equals("com.elrotro.pay")) {
                        String isDisableHuaweiPay = "";
                        // A failure reading the flag leaves it as ""; a missing flag gives null;
                        // both count as not disabled, because only "true" in any case matches.
                        try {
                            isDisableHuaweiPay = uri.getQueryParameter("isDisableHuaweiPay");
                        } catch (Exception e) {
                        }

                        String isDisableNearmePay = "";
                        try {
                            isDisableNearmePay = uri.getQueryParameter("isDisableNearmePay");
                        } catch (Exception e) {
                        }

                        // Huawei pay is chosen only when the link does not disable it and the
                        // manager exists; otherwise the nearme provider or the in-app goods screen
                        // is used.
                        if ("true".equalsIgnoreCase(isDisableHuaweiPay) || mHwPayManger == null) {//禁用华为支付

                            // The nearme provider needs all three: a channel starting with
                            // "nearme", a configured PaySdk, and no isDisableNearmePay=true in the
                            // link.
                            if (DeviceInfo.getUmengChannel(MBKApplication.instance).startsWith("nearme")
                                    && PaySdk.getInstance(MBKApplication.instance).isConfigured()
                                    && !"true".equalsIgnoreCase(isDisableNearmePay)) {

                                HashMap<String, String> params = new HashMap<String, String>();
                                // kernelId comes from good_id and is "" when good_id is missing,
                                // so the key is always present.
                                params.put("kernelId", TextUtils.isEmpty(uri.getQueryParameter("good_id")) ? "" : uri.getQueryParameter("good_id"));

                                if (uri.getQueryParameter("couponId") != null) {
                                    params.put("couponId", uri.getQueryParameter("couponId"));
                                }

                                // Every non-empty query value is then copied in, so a couponId or
                                // kernelId query value overwrites the one set above.
                                for (String key : uri.getQueryParameterNames()) {
                                    String value = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        params.put(key, value);
                                    }
                                }
                                PaymentHelper.payByThirdParty((BaseActivity) getActivity(), params);

                            } else {

                                try {
                                    Intent intent = new Intent();
                                    GoodsItem goodsItem = new GoodsItem();
                                    // This path builds a GoodsItem for a pay screen inside this
                                    // app, found by using the link host as the intent action and
                                    // limiting the intent to this package.
                                    goodsItem.setContent(uri.getQueryParameter("content"));
                                    goodsItem.setKernel_id(uri.getQueryParameter("good_id"));

                                    if (uri.getQueryParameter("couponId") != null) {
                                        goodsItem.setCouponId(uri.getQueryParameter("couponId"));
                                    }

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    for (String key : uri.getQueryParameterNames()) {
                                        String value = uri.getQueryParameter(key);
                                        if (!TextUtils.isEmpty(value)) {
                                            params.put(key, value);
                                        }
                                    }
                                    goodsItem.setParams(params);

                                    goodsItem.setTitle(uri.getQueryParameter("title"));
                                    // price must be an integer string; for price=990 the item gets
                                    // 990, while a missing or non-numeric price throws and only a
                                    // toast with the message is shown.
                                    goodsItem.setPrice(Integer.parseInt(uri.getQueryParameter("price")));
                                    intent.putExtra("goods", goodsItem);
                                    intent.setPackage(MBKApplication.instance.getPackageName());
                                    intent.setAction(uri.getHost());
                                    // 2184 is the request code this screen is started with;
                                    // onActivityResult passes every result to the Huawei manager
                                    // when it exists.
                                    startActivityForResult(intent, 2184);
                                } catch (Exception e) {
                                    ToastUtils.show("异常：" + e.getMessage());
                                }
                            }

                        } else {

                            try {
                                // params is final so the Runnable below can use it after the
                                // Huawei connection is ready.
                                final HashMap<String, String> params = new HashMap<String, String>();
                                params.put("kernelId", TextUtils.isEmpty(uri.getQueryParameter("good_id")) ? "" : uri.getQueryParameter("good_id"));
                                if (uri.getQueryParameter("couponId") != null) {
                                    params.put("couponId", uri.getQueryParameter("couponId"));
                                }

                                for (String key : uri.getQueryParameterNames()) {
                                    String value = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        params.put(key, value);
                                    }
                                }

                                // connectAndRun runs the pay call only once the manager has
                                // connected; any exception while building the request is shown as
                                // a toast.
                                mHwPayManger.connectAndRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        PaymentHelper.payByHuawei((BaseActivity) getActivity(), params, mHwPayManger);
                                    }
                                });
                            } catch (Exception e) {
                                ToastUtils.show("错误：" + e.getMessage());
                            }
                        }
                        // Every pay link is consumed, whichever provider ran or failed, so the
                        // WebView never tries to load the intent URL.
                        return true;

                    } else if (uri.getHost().equals("com.elrotro.share")) {

                        final Set<String> queryNames = uri.getQueryParameterNames();

                        // With shareType the link also chooses the share content type and may
                        // carry an image list; without it the type is left for onSelected to fill
                        // in.
                        if (queryNames.contains("shareType")) {
                            final Platform.ShareParams shareParams = new Platform.ShareParams();

                            // Maps the page's shareType to the type passed to setShareType: 1→4,
                            // 2→2, 3→1, 4→7, 6→6, 7→8, 8→9, 9→10, 10→11, and any other number,
                            // such as 5, keeps 4. A non-numeric value throws here, the outer catch
                            // sees a non-http scheme, and the link is consumed with no dialog.
                            int shareType = Integer.parseInt(uri.getQueryParameter("shareType"));
                            int type = 4;
                            if (3 == shareType) {
                                type = 1;
                            } else if (1 == shareType) {
                                type = 4;
                            } else if (2 == shareType) {
                                type = 2;
                            } else if (3 == shareType) {
                                type = 1;
                            } else if (3 == shareType) {
                                type = 1;
                            } else if (4 == shareType) {
                                type = 7;
                            } else if (6 == shareType) {
                                type = 6;
                            } else if (7 == shareType) {
                                type = 8;
                            } else if (8 == shareType) {
                                type = 9;
                            } else if (9 == shareType) {
                                type = 10;
                            } else if (10 == shareType) {
                                type = 11;
                            }

                            shareParams.setShareType(type);
                            shareParams.setText(uri.getQueryParameter("content"));
                            try {
                                // images must be a JSON array of strings; if it is missing or not
                                // parseable the image array is simply not set.
                                com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(uri.getQueryParameter("images"));
                                shareParams.setImageArray(jsonArray.toArray(new String[jsonArray.size()]));
                            } catch (Exception e) {

                            }
                            shareParams.setImageUrl(uri.getQueryParameter("image"));
                            shareParams.setTitle(uri.getQueryParameter("title"));
                            shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));
                            // All non-empty query values are passed on so the share result can be
                            // reported with the page's own fields.
                            final HashMap<String, String> params = new HashMap<String, String>(queryNames.size());
                            for (String key : queryNames) {
                                String value = uri.getQueryParameter(key);
                                if (!TextUtils.isEmpty(value)) {
                                    params.put(key, value);
                                }
                            }
                            showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"), shareParams, params);
                        } else {
                            final Platform.ShareParams shareParams = new Platform.ShareParams();
                            shareParams.setText(uri.getQueryParameter("content"));
                            shareParams.setImageUrl(uri.getQueryParameter("image"));
                            shareParams.setTitle(uri.getQueryParameter("title"));
                            shareParams.setSiteUrl(uri.getQueryParameter("shareUrl"));
                            final HashMap<String, String> params = new HashMap<String, String>(queryNames.size());
                            try {
                                for (String key : queryNames) {
                                    String value = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        params.put(key, value);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            showShareDialog(uri.getQueryParameter("activityId"), uri.getQueryParameter("orderId"), shareParams, params);
                        }
                        return true;

                    } else if (uri.getHost().equalsIgnoreCase("webView")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The page's url parameter is opened by an outside app through
                            // ACTION_VIEW.
                            intent.setData(Uri.parse(uri.getQueryParameter("url")));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // If no app can open it, the URL loads in this WebView instead, and
                            // false is returned.
                            view.loadUrl(uri.getQueryParameter("url"));
                            return false;
                        }
                    } else {
                        try {
                            Intent intent = new Intent();
                            // Any other intent host becomes an action addressed to this app's own
                            // package, with each non-empty query value as a string extra; if
                            // nothing handles it, the failure is ignored.
                            intent.setAction(uri.getHost());
                            intent.setPackage(MBKApplication.instance.getPackageName());
                            try {
                                for (String key : uri.getQueryParameterNames()) {
                                    String value = uri.getQueryParameter(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        intent.putExtra(key, value);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        // Handled here like the other intent:// links, so the WebView does not load it.
                        return true;
                    }
                } else if (TextUtils.equals(uri.getScheme(), "back")) {
                    // A back: link goes back in the WebView history, or reloads when there is
                    // none.
                    onBackPressed();
                    return true;
                } else if (uri.getScheme().equalsIgnoreCase("tel")) {
                    // The link is stored so a later permission result can reuse it.
                    H5WebViewFragment.this.uri = uri;
                    try {
                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in
                        // rather than placing the call.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show("无法进行拨号");
                    }
                    return true;
                } else if (uri.getScheme().equalsIgnoreCase("weixin")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the weixin link start the other app outside this task; a
                        // failure means no app took the link, and a toast is shown.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show("未安装微信，请先安装微信");
                    }
                    return true;
                }
            } catch (Exception e) {
                // 解析失败时只放行 http/https 链接
                try {
                    // After any exception only http and https links get the default handling;
                    // everything else, including a URL with no scheme, is consumed. For example
                    // "foo" has a null scheme, so the tel check throws, the fallback throws again,
                    // and true is returned.
                    Uri fallbackUri = Uri.parse(url);
                    if (fallbackUri.getScheme().equalsIgnoreCase("http") || fallbackUri.getScheme().equalsIgnoreCase("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                } catch (Exception e1) {
                    return true;
                }
            }
            // Schemes not matched above, such as http and https, fall through to the default
            // handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Configures the WebView once, before the first load: downloads go to outside apps, and
     * JavaScript, storage, caching and media are enabled as the pages need.
     */
    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download URL is handed to whichever app handles ACTION_VIEW; if none does, the
                // download is dropped silently.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user tap.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        // Wide viewport plus overview mode make pages lay out at their declared width and start
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Images load automatically only on KitKat and later; on older versions they stay off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache is placed in the external cache directory only for channels containing
        // "xiaomi", and only when that directory exists.
        if(DeviceInfo.getUmengChannel(MBKApplication.instance).contains("xiaomi") && MBKApplication.instance.getExternalCacheDir() != null) {
            webSettings.setAppCachePath(MBKApplication.instance.getExternalCacheDir().getAbsolutePath());
        }
        webSettings.setAppCacheEnabled(true);
        // Media may start without a user gesture where the platform supports the setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Hook called after a successful share with the uid, the orderId and the merged parameters; it
     * does nothing here, so a subclass in this package can override it.
     */
    void shareSucceed(String uid, String orderId, HashMap<String, String> params) {
    }

    /**
     * Shows the platform picker; a platform is chosen, the page is told the share started, and
     * ShareSDK reports the outcome, which is shown as a toast and passed to the page.
     */
    void showShareDialog(final String activityId, final String orderId, final Platform.ShareParams shareParams, final HashMap<String, String> params) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelected(String platformName) {
                // Code 0 tells the page that sharing has started.
                H5WebViewFragment.this.notifyWebShareState(0);

                Platform platform = ShareSDK.getPlatform(platformName);
                try {
                    // A type of 0, or a failure reading it, falls back to sharing a web page.
                    if (shareParams.getShareType() == 0) {
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    }
                } catch (Exception e) {
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                }
                // The shared link is the shareUrl value from the page's link.
                shareParams.setUrl(shareParams.getSiteUrl());
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

                        // The reported fields are the link parameters plus the query of the shared
                        // URL, and the URL wins on a shared key: params orderId=7 and a shareUrl
                        // with orderId=9 give orderId=9.
                        Uri uri = Uri.parse(shareParams.getSiteUrl());

                        HashMap<String, String> outParams = new HashMap<>();
                        if (params != null && !params.isEmpty()) {
                            outParams.putAll(params);
                        }
                        try {
                            for (String key : uri.getQueryParameterNames()) {
                                String value = uri.getQueryParameter(key);
                                if (!TextUtils.isEmpty(value)) {
                                    outParams.put(key, value);
                                }
                            }
                        } catch (Exception e) {
                        }

                        shareSucceed(uri.getQueryParameter("uid"), uri.getQueryParameter("orderId"), outParams);
                        if (getActivity() != null) {
                            // ShareSDK callbacks are sent to the UI thread before the toast and
                            // the WebView call, which both belong to that thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("分享成功！");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Platform platform, int action, final Throwable throwable) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("分享失敗：" + throwable.getMessage());
                                    notifyWebShareState(2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("取消分享！");
                                    notifyWebShareState(3);
                                }
                            });
                        }
                    }
                });
                platform.share(shareParams);
            }
        });
        shareDialog.show();
    }

    /**
     * Calls the page's global shareComplete function with the code, for example shareComplete(3)
     * on cancel; the result is ignored and any failure is swallowed.
     */
    protected void notifyWebShareState(final int code) {
        //通知页面分享状态：0分享中 2未完成 3取消
        try {
            if (mWebView != null) {

                // Before Android M the script runs as a javascript: URL; from M on it goes through
                // evaluateJavascript.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mWebView.loadUrl("javascript:shareComplete(" + code + ")");
                } else {
                    mWebView.evaluateJavascript("shareComplete(" + code + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; it is tied to CALL_PHONE and to the uri stored by the
        // last tel: link.
        switch (requestCode) {
            case 1: {
                // The call is placed directly only when the first result is a CALL_PHONE grant and
                // a number was stored.
                if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (uri != null) {
                        //用户同意使用该权限
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        //检查权限
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }
                } else {
                    //用户不同意，改为打开拨号界面
                    try {
                        // Without the grant the stored number opens in the dialer; if nothing can
                        // open it, a toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show("未打开拨号权限");
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the Huawei manager when it exists, so its sign-in and pay
        // screens can report back.
        if (mHwPayManger != null) {
            mHwPayManger.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Methods page scripts call as nativeAndroid.*; they run on a WebView thread rather than the
     * UI thread, so every UI action is posted through runOnUiThread.
     */
    private class JsBridge {

        @JavascriptInterface
        public String getValue(String name, String key) {
            // Returns "" while the page shows a host other than the launch host. name is a
            // preferences file name; "user" maps to the file mkb.xml and uid, token and phone map
            // to its stored keys. For example getValue("user","uid") reads SP_KEY_USER_ID and a
            // stored value 42 comes back as "42".
            if (!isAppPage()) {
                return "";
            }
            if (name.equals("user")) {
                name = "mkb.xml";
                if (key.equals("uid")) {
                    key = "SP_KEY_USER_ID";
                }
                if (key.equals("token")) {
                    key = "SP_KEY_USER_TOKEN";
                }
                if (key.equals("phone")) {
                    key = "SP_KEY_USER_PHONE";
                }
            }
            Map<String, ?> map = MBKApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
            return map.containsKey(key) ? "" + map.get(key) : "";
        }

        @JavascriptInterface
        public String putValue(String name, String key, String value) {
            // Writes a string value with commit, so the result is known at once: "true" when
            // stored, "false" when the write failed or the page is on another host.
            if (!isAppPage()) {
                return "false";
            }
            return MBKApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit().putString(key, value).commit() ? "true" : "false";
        }

        /**
         * Compares the current pageHost with the host of the launch url: after moving from host A
         * to host B, pageHost is B, this returns false, and getValue and putValue refuse.
         */
        private boolean isAppPage() {
            return TextUtils.equals(pageHost, Uri.parse(getArguments().getString("url")).getHost());
        }

        @JavascriptInterface
        public String getBuildConfig(String key) {
            try {
                Field field = BuildConfig.class.getDeclaredField(key);
                field.setAccessible(true);
                Object object = field.get(null);
                return object == null ? "" : "" + object;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public void logout(final String reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MBKApplication.instance.logout();
                    ToastUtils.show(reason);
                }
            });
        }

        @JavascriptInterface
        public String getDeviceInfo(String name) {
            // The name is matched ignoring case; names other than IMEI and MAC give "".
            if (name.equalsIgnoreCase("IMEI"))
                return DeviceInfo.getDeviceId(MBKApplication.instance);
            if (name.equalsIgnoreCase("MAC"))
                return DeviceInfo.getMacAddress();
            return "";
        }

        @JavascriptInterface
        public void login(String nextPage) {
            finish();
        }

        @JavascriptInterface
        public String getDatabasePath(String name) {
            return MBKApplication.instance.getDatabasePath(name).getAbsolutePath();
        }

        @JavascriptInterface
        public String getExternalFilesDir(String type) {
            return MBKApplication.instance.getExternalFilesDir(type).getAbsolutePath();
        }

        @JavascriptInterface
        public String getFilesDir() {
            return MBKApplication.instance.getFilesDir().getAbsolutePath();
        }

        @JavascriptInterface
        public String getCacheDir() {
            return MBKApplication.instance.getCacheDir().getAbsolutePath();
        }

        @JavascriptInterface
        public void finish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread; runOnUiThread drops it when the fragment is no
                    // longer attached.
                    H5WebViewFragment.this.getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void hideToolbar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toolbar calls only work when the host is a BaseActivity; otherwise they
                    // do nothing.
                    if (H5WebViewFragment.this.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) (H5WebViewFragment.this.getActivity())).hideToolbar();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToolbar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (H5WebViewFragment.this.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) (H5WebViewFragment.this.getActivity())).showToolbar();
                    }
                }
            });
        }

        @JavascriptInterface
        public void launcherMore() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (H5WebViewFragment.this.getActivity() instanceof BaseActivity) {
                        // Opens MoreActivity on the this-week projects section using the
                        // categories cached in MoreActivity.
                        MoreActivity.launch(H5WebViewFragment.this.getActivity(), HomeTitleAdapter.HomeSection.THIS_WEEK_THE_PROJECTS, MoreActivity.cachedCategories);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getPayTypes() {
            ArrayList<String> payTypes = new ArrayList<String>(4);
            if (mHwPayManger != null)
                payTypes.add("huaweiPay");
            try {
                Class<?> alipay = Class.forName("com.alipay.sdk.app.PayTask");
                if (alipay != null) {
                    payTypes.add("aliPay");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Class<?> wxPay = Class.forName("com.byte.do.do.byte.int");
                if (wxPay != null) {
                    payTypes.add("wxPay");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Class<?> nearmePay = Class.forName("com.nearme.game.sdk.GameCenterSDK");
                if (nearmePay != null) {
                    payTypes.add("nearmePay");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return JSON.toJSONString(payTypes);
        }

        @JavascriptInterface
        public void pay(final String payType, final String payData, String goodsId) {
            // A call with an empty type or empty data is ignored.
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(payData)) {
                return;
            }

            // A non-empty goodsId is stored before payment starts so later code can read the item
            // being paid for.
            if (!TextUtils.isEmpty(goodsId)) {
                MkbPreferences.putString(MBKApplication.instance, "SP_CURRENT_PAY_GOODS_ID", goodsId);
            }

            // Dispatch matches the type ignoring case; unknown types do nothing.
            if ("huaweiPay".equalsIgnoreCase(payType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mHwPayManger != null) {
                            // The Huawei payment runs only after the manager connects, and the
                            // manager is checked again at that point.
                            mHwPayManger.connectAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHwPayManger != null) {
                                        PaymentHelper.payHuaweiResponse((BaseActivity) getActivity(), payData, mHwPayManger);
                                    }
                                }
                            });
                            mHwPayManger.setFailureCallback(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                });
            } else if ("wxPay".equalsIgnoreCase(payType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentHelper.payWechatResponse((BaseActivity) getActivity(), payData);
                    }
                });
            } else if ("aliPay".equalsIgnoreCase(payType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentHelper.payWithAlipay((BaseActivity) getActivity(), payData);
                    }
                });
            } else if ("nearmePay".equalsIgnoreCase(payType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentHelper.payThirdPartyResponse((BaseActivity) getActivity(), payData);
                    }
                });
            }
        }

    }


    /**
     * Posts to the host activity's UI thread; when the fragment is detached or the runnable is
     * null it does nothing.
     */
    void runOnUiThread(Runnable runnable) {
        if (getActivity() != null && runnable != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Returns true when it went back in WebView history; otherwise it starts a reload and returns
     * false so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        //要刷新就不按返回了
        onRefresh();
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy so the WebView is released without anything
            // still attached.
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        // The Huawei connection is closed with the fragment, since this fragment created the
        // manager.
        if (mHwPayManger != null) {
            mHwPayManger.disconnect();
        }
    }

}
