/*
 * Shows a bottom payment sheet for one GoodsItem, lets the user pick one of two payment methods,
 * and hands a parameter map to PaymentHelper. The goods come from the "goods" intent extra or,
 * after recreation, from the saved state, and they fill the name, description and price labels.
 * Each payment-method FrameLayout holds a label at child 0 and a CheckBox at child 1. onClick
 * keeps one box checked and copies its label into the pay button, and startPayment reads those
 * boxes to choose the channel. A payment success or fail local broadcast closes the sheet.
 */
package com.elrotro.appstore.pb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.GoodsItem;
import com.elrotro.appstore.pb.payment.PaymentHelper;
import com.elrotro.appstore.pb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read in onCreate before any view is filled, and written back in onSaveInstanceState under
     * the same "goods" key.
     */
    private GoodsItem goods;
    private FrameLayout wxLayout, zhifubaoLayout;
    private AppCompatButton payButton;
    private AppCompatTextView productNameText;
    private AppCompatTextView productDescriptionText;
    private AppCompatTextView productPriceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        if (savedInstanceState != null)
            goods = savedInstanceState.getParcelable("goods");
        else
            goods = getIntent().getParcelableExtra("goods");

        wxLayout = findViewById(R.id.wxLayout);
        zhifubaoLayout = findViewById(R.id.zhifubaoLayout);
        zhifubaoLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        payButton = findViewById(R.id.payButton);
        productNameText = findViewById(R.id.productNameText);
        productDescriptionText = findViewById(R.id.productDescriptionText);
        productPriceText = findViewById(R.id.productPriceText);

        findViewById(R.id.closeButton).setOnClickListener(this);
        payButton.setOnClickListener(this);
        productNameText.setText(goods.getTitle());
        productDescriptionText.setText(goods.getContent());
        // The price is held in hundredths, so 1990 becomes 19.9 and prints "19.9元", while 2000
        // prints "20.0元" because float concatenation keeps one decimal place.
        productPriceText.setText((goods.getPrice() / 100.0f) + "元");
        // Preselects the wxLayout method so that a box is checked and the button shows its text
        // before any tap. This must run after the price label is set, because the button text
        // copies that label.
        onClick(wxLayout);

        // These receivers are registered on the application-wide LocalBroadcastManager, so the
        // matching unregister calls in onDestroy are needed to drop its references to this
        // activity.
        LocalBroadcastManager.getInstance(MBKApplication.instance)
                .registerReceiver(paySuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(MBKApplication.instance)
                .registerReceiver(payFailReceiver, new IntentFilter("com.elrotro.payment_fail"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(paySuccessReceiver);
        LocalBroadcastManager.getInstance(MBKApplication.instance).unregisterReceiver(payFailReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the same animation pair as finish, so opening and closing the sheet use the same
        // transitions.
        overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out);
    }

    void setDialogLayout() {
        // The width is the shorter display side, for example 1080 on a 1080x1920 screen in either
        // orientation, so the sheet never stretches across a landscape screen. The height wraps
        // its content and gravity pins the sheet to the bottom.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        p.width = Math.min(point.x, point.y);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the sheet size and position are set again whenever the
        // activity returns to the foreground.
        setDialogLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.actionsheet_dialog_out);
    }

    @Override
    public void onClick(View v) {
        // Both method cases check one box and clear the other, so at most one box is checked. The
        // button text is the label plus " ￥ " plus the price text, for example "<label> ￥ 19.9元".
        switch (v.getId()) {
            case R.id.wxLayout:
                ((CheckBox) wxLayout.getChildAt(1)).setChecked(true);
                ((CheckBox) zhifubaoLayout.getChildAt(1)).setChecked(false);
                payButton.setText(((AppCompatTextView) wxLayout.getChildAt(0)).getText() + " ￥ " + productPriceText.getText());
                break;
            case R.id.zhifubaoLayout:
                ((CheckBox) wxLayout.getChildAt(1)).setChecked(false);
                ((CheckBox) zhifubaoLayout.getChildAt(1)).setChecked(true);
                payButton.setText(((AppCompatTextView) zhifubaoLayout.getChildAt(0)).getText() + " ￥ " + productPriceText.getText());
                break;
            case R.id.payButton:
                startPayment(goods.getKernel_id(), goods.getCouponId(), goods.getParams());
                break;
            case R.id.closeButton:
                finish();
                break;
            default:
                break;
        }
    }

    void startPayment(String kernelId, String couponId, HashMap<String, String> params) {
        // The chosen method is read from the CheckBox state rather than stored separately. Channel
        // "1" is sent for the wxLayout box and "0" for the zhifubaoLayout box. A null kernelId is
        // sent as "", an empty couponId is left out, and caller params are added last, so a params
        // entry named channel, kernelId or couponId replaces the value set here.
        if (((CheckBox) wxLayout.getChildAt(1)).isChecked()) {
            Map<String, String> paras = new HashMap<>();
            paras.put("channel", "1");
            paras.put("kernelId", (kernelId == null ? "" : kernelId));
            if (!TextUtils.isEmpty(couponId)) {
                paras.put("couponId", couponId);
            }
            if (params != null && !params.isEmpty()) {
                paras.putAll(params);
            }
            PaymentHelper.payByWechat(this, paras);
        } else if (((CheckBox) zhifubaoLayout.getChildAt(1)).isChecked()) {
            Map<String, String> paras = new HashMap<>();
            paras.put("channel", "0");
            paras.put("kernelId", (kernelId == null ? "" : kernelId));
            if (!TextUtils.isEmpty(couponId)) {
                paras.put("couponId", couponId);
            }
            if (params != null && !params.isEmpty()) {
                paras.putAll(params);
            }
            PaymentHelper.payByAlipay(this, paras);
        } else
            ToastUtils.show("选择支付方式");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("goods", goods);
    }

    // Close the sheet once the payment has finished, successfully or not.
    private BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };
    private BroadcastReceiver payFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };
}
