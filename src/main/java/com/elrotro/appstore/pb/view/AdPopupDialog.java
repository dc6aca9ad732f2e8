/*
 * Shows one advertisement image in a dialog and, when the image is tapped, opens the ad's target
 * URL according to the ad's open mode. showAd must run first to bind the AdInfo; it loads the
 * image, shows the dialog and then sizes the window to the image's aspect ratio. The close button
 * only dismisses. An image tap dismisses and then sends the URL, with common parameters appended,
 * either to the in-app web page or to an external viewer.
 */
package com.elrotro.appstore.pb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.AdInfo;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;

public class AdPopupDialog extends Dialog implements View.OnClickListener {

    SimpleDraweeView adImage;
    /**
     * Ad most recently passed to showAd; until showAd has run it is null, and an image tap then
     * only dismisses.
     */
    AdInfo adInfo;

    public AdPopupDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setContentView(R.layout.dialog_popup);
        this.setCanceledOnTouchOutside(false);
        adImage = (SimpleDraweeView) findViewById(R.id.SimpleDraweeView);
        adImage.setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showAd(AdInfo ad) {
        adInfo = ad;
        adImage.setImageURI(ad.getImgUrl());
        super.show();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 90% of the shorter screen side, so it is the same in portrait and landscape;
        // for example, 1080x1920 gives 972.
        layoutParams.width = (int) (Math.min(size.x, size.y) * 0.9);
        // Height keeps the image's aspect ratio using integer math: a 600x400 image at width 972
        // gives 972*400/600 = 648.
        layoutParams.height = layoutParams.width * ad.getImgH() / ad.getImgW();
        getWindow().setAttributes(layoutParams);
    }


    @Override
    public void onClick(View view) {
        // The dialog closes before the target is launched.
        dismiss();
        if (adInfo != null) {
            switch (adInfo.getOpenMode()) {
                case 0:
                    // Mode 0 opens the in-app web page in landscape. The dialog's context is
                    // unwrapped to its base context, which must be an Activity for the cast to
                    // succeed.
                    H5WebViewActivity.startLandscape((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), DeviceInfo.appendCommonParams(adInfo.getUrl()));
                    break;
                case 1:
                    // Mode 1 hands the URL to whatever app handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(DeviceInfo.appendCommonParams(adInfo.getUrl()));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    ((ContextThemeWrapper) getContext()).getBaseContext().startActivity(it);
                    break;
                case 4:
                    // Mode 4 opens the same in-app page through start instead of startLandscape;
                    // any other mode does nothing after the dismiss.
                    H5WebViewActivity.start((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), DeviceInfo.appendCommonParams(adInfo.getUrl()));
                    break;
            }
        }
    }
}
