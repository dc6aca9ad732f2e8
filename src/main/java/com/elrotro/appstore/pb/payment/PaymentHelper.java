/*
 * Drives a payment from a server order to a platform SDK and reports the outcome to the user. Each
 * payBy method shows a loading dialog when it has an activity, writes a channel code into the
 * caller's parameter map, and asks ApiClient.apiService.createOrder for an OrderWrapper on the io
 * scheduler. On the main thread it goes on only when getResult() equals 1. The getOrderInfo()
 * string is then either passed raw to Alipay's PayTask or split into request fields (WeChat
 * PayReq, Huawei PayReq, or a key/value map for PaySdk). payWithAlipay and the *Response methods
 * skip the network step and start from an OrderWrapper parsed from a JSON string. The class holds
 * no fields, so calls share no state beyond MBKApplication.instance and the SDK objects they
 * obtain.
 */
package com.elrotro.appstore.pb.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.AlipayResult;
import com.elrotro.appstore.pb.model.OrderWrapper;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.network.PaySdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscriber;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Static entry points for four payment channels (Alipay, WeChat, Huawei, and PaySdk). The payBy*
 * methods create the order themselves, tagging it with channel "0" to "3". The pay*Response
 * methods take a server reply that has already been fetched. Outcomes are reported by a toast and,
 * where shown, a local broadcast of "com.elrotro.payment_success" or "com.elrotro.payment_fail".
 */
public class PaymentHelper {
    /**
     * Parses responseJson into an OrderWrapper and passes its order info straight to Alipay
     * without checking getResult(), unlike payByAlipay. Both the parse and PayTask.payV2 run on
     * the io scheduler, and only the result map is handled on the main thread. No loading dialog
     * is shown or hidden here. A parse failure or SDK exception ends in onError, which toasts the
     * exception message.
     */
    public static void payWithAlipay(final BaseActivity activity, final String responseJson) {
        Observable.just(responseJson)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, OrderWrapper>() {
                    @Override
                    public OrderWrapper call(String s) {
                        // Parses the captured responseJson rather than the emitted s; they are the
                        // same string because the chain starts from Observable.just(responseJson).
                        OrderWrapper orderWrapper = JSONObject.parseObject(responseJson, OrderWrapper.class);
                        return orderWrapper;
                    }
                })
                .map(new Func1<OrderWrapper, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(OrderWrapper orderWrapper) {
                        PayTask alPay = new PayTask(activity);
                        // payV2 returns its result map synchronously, so running it inside map
                        // keeps the wait on the io thread chosen by subscribeOn. The map carries
                        // the resultStatus, memo and result keys that the handler reads below.
                        Map<String, String> result = alPay.payV2(orderWrapper.getOrderInfo(), false);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show("支付失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlipayResult((Map<String, String>) o);
                    }

                    // Turns the Alipay result map into one toast and one broadcast. For
                    // resultStatus "9000", memo is replaced by the success text and the success
                    // broadcast goes out. For "6001", the empty case skips the default, so the
                    // toast shows memo and the fail broadcast is sent. An unlisted code such as
                    // "7000" takes its message from the parsed result JSON instead.
                    public void handleAlipayResult(Map<String, String> result) {

                        String resultStatus = result.get("resultStatus"); //返回的代码
                        String message = result.get("memo");
                        String dataStr = result.get("result");
                        // The result field is parsed before the switch even though only the
                        // default branch reads it.
                        AlipayResult data = JSONObject.parseObject(dataStr, AlipayResult.class);

                        // The listed non-success codes have empty cases only so that they avoid
                        // the default branch and keep memo as the message.
                        switch (resultStatus) {
                            case "9000": //返回成功
                                message = "支付成功";
                                LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent("com.elrotro" +
                                        ".payment_success"));
                                break;
                            case "6001":
                                break;
                            case "6002":
                                break;
                            case "4000":
                                break;
                            case "5000":
                                break;
                            case "8000":
                                break;
                            case "6004":
                                break;
                            default:
                                // Only unlisted codes reach this line; it reads
                                // alipay_trade_app_pay_response.msg from the parsed result, so
                                // that JSON has to contain that object.
                                message = data.getAlipay_trade_app_pay_response().getMsg();
                        }
                        // Every status other than 9000, the listed ones included, sends the fail
                        // broadcast, so a handled result yields one of the two broadcasts, not
                        // both.
                        if (!resultStatus.equalsIgnoreCase("9000")) {
                            LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent
                                    ("com.elrotro" +
                                            ".payment_fail"));
                        }
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * Creates an Alipay order on the server, then runs PayTask on it. The dialog opened here is
     * closed when getResult() is not 1, in handleAlipayResult, in onError and in onCompleted.
     * After a normal result it is therefore closed both by the handler and by onCompleted.
     */
    public static void payByAlipay(final BaseActivity activity, Map<String, String> params) {
        activity.showLoadingDialog("支付...");
        // Map.put replaces any channel entry already present, and the caller's own map is changed,
        // so after this call params holds channel "0".
        params.put("channel", "0");
        // subscribeOn applies to the source wherever it sits in the chain, so the createOrder
        // request runs on io while observeOn delivers onSuccess on the main thread.
        ApiClient.apiService.createOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<OrderWrapper>(OrderWrapper.class) {
                    @Override
                    public void onSuccess(final OrderWrapper orderWrapper) {

                        // Only a result of 1 goes on to Alipay; any other value just closes the
                        // dialog, with no toast or broadcast.
                        if (1 == orderWrapper.getResult()) {

                            // A second chain is needed because onSuccess runs on the main thread
                            // and payV2 waits synchronously for the payment to finish.
                            Observable.just(orderWrapper)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<OrderWrapper, Map<String, String>>() {
                                        @Override
                                        public Map<String, String> call(OrderWrapper orderWrapper) {
                                            PayTask alPay = new PayTask(activity);
                                            Map<String, String> result = alPay.payV2
                                                    (orderWrapper.getOrderInfo(), false);
                                            return result;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber() {
                                        @Override
                                        public void onCompleted() {
                                            activity.hideLoadingDialog();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            activity.hideLoadingDialog();
                                            ToastUtils.show("支付失败:" + e.getMessage());
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleAlipayResult((Map<String, String>) o);
                                        }

                                        public void handleAlipayResult(Map<String, String>
                                                                               result) {
                                            // Same status handling as in payWithAlipay, except
                                            // that the dialog is closed first and the result JSON
                                            // is parsed with Gson instead of fastjson.
                                            activity.hideLoadingDialog();
                                            String resultStatus = result.get("resultStatus"); //返回的
                                            // 代码
                                            String message = result.get("memo");
                                            String dataStr = result.get("result");
                                            AlipayResult data = new Gson().fromJson(dataStr,
                                                    AlipayResult.class);

                                            switch (resultStatus) {
                                                case "9000": //返回成功
                                                    message = "支付成功";
                                                    LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent
                                                            ("com.elrotro.payment_success"));
                                                    break;
                                                case "6001":
                                                    break;
                                                case "6002":
                                                    break;
                                                case "4000":
                                                    break;
                                                case "5000":
                                                    break;
                                                case "8000":
                                                    break;
                                                case "6004":
                                                    break;
                                                default:
                                                    message = data.getAlipay_trade_app_pay_response().getMsg();
                                            }
                                            if (!resultStatus.equalsIgnoreCase("9000")) {
                                                LocalBroadcastManager.getInstance(MBKApplication.instance).sendBroadcast(new Intent
                                                        ("com.elrotro" +
                                                                ".payment_fail"));
                                            }
                                            ToastUtils.show(message);
                                        }
                                    });
                        } else {
                            activity.hideLoadingDialog();
                        }
                    }

                });
    }

    /**
     * Creates a WeChat order and hands it to the WeChat app through IWXAPI.sendReq. The dialog is
     * closed as soon as the order reply arrives, before the WeChat checks. This method sends no
     * broadcast, and a result other than 1 ends without any message.
     */
    public static void payByWechat(final BaseActivity activity, Map<String, String> params) {
        activity.showLoadingDialog("支付...");
        // Overwrites any channel already in the caller's map with "1".
        params.put("channel", "1");
        ApiClient.apiService.createOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<OrderWrapper>(OrderWrapper.class) {
                    @Override
                    public void onSuccess(OrderWrapper orderWrapper) {
                        activity.hideLoadingDialog();
                        if (1 == orderWrapper.getResult()) {
                            // The WeChat types are written fully qualified because the imported
                            // PayReq name belongs to the Huawei class. The app id passed to
                            // createWXAPI comes from DeviceInfo.getWxAppId.
                            com.tencent.mm.opensdk.openapi.IWXAPI wxAppInfo = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activity, DeviceInfo.getWxAppId
                                    (MBKApplication.instance));

                            if (!wxAppInfo.isWXAppInstalled()) {
                                ToastUtils.show("未安装微信");
                            } else if (wxAppInfo.getWXAppSupportAPI() < 0x22000001) { //支持支付的最低微信版本
                                ToastUtils.show("当前微信版本不支持支付功能");
                            } else {
                                // getOrderInfo() has to hold a JSON object string for this cast.
                                // Its lowercase keys map one to one onto PayReq fields, and
                                // fastjson's getString leaves a field null when its key is absent.
                                JSONObject orderInfo = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                                com.tencent.mm.opensdk.modelpay.PayReq payParams = new com.tencent.mm.opensdk.modelpay.PayReq();
                                payParams.appId = orderInfo.getString("appid");
                                payParams.partnerId = orderInfo.getString("partnerid");
                                payParams.prepayId = orderInfo.getString("prepayid");
                                payParams.nonceStr = orderInfo.getString("noncestr");
                                payParams.timeStamp = orderInfo.getString("timestamp");
                                payParams.packageValue = orderInfo.getString("package");
                                payParams.sign = orderInfo.getString("sign");
                                // sendReq only launches WeChat; the payment outcome does not come
                                // back through this method.
                                wxAppInfo.sendReq(payParams);
                            }
                        }
                    }
                });
    }

    /**
     * Runs the same WeChat flow as payByWechat's success branch, but starts from a reply string
     * and runs synchronously on the caller's thread. Unlike payByWechat, a result other than 1
     * toasts getDescription(). Any exception from parsing, the cast or the SDK calls is caught and
     * toasted.
     */
    public static void payWechatResponse(BaseActivity activity, String responseJson) {
        try {
            OrderWrapper orderWrapper = JSONObject.parseObject(responseJson, OrderWrapper.class);
            if (orderWrapper.getResult() == 1) {
                com.tencent.mm.opensdk.openapi.IWXAPI wxAppInfo = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activity, DeviceInfo.getWxAppId
                        (MBKApplication.instance));

                if (!wxAppInfo.isWXAppInstalled()) {
                    ToastUtils.show("未安装微信");
                } else if (wxAppInfo.getWXAppSupportAPI() < 0x22000001) { //支持支付的最低微信版本
                    ToastUtils.show("当前微信版本不支持支付功能");
                } else {
                    JSONObject orderInfo = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                    com.tencent.mm.opensdk.modelpay.PayReq payParams = new com.tencent.mm.opensdk.modelpay.PayReq();
                    payParams.appId = orderInfo.getString("appid");
                    payParams.partnerId = orderInfo.getString("partnerid");
                    payParams.prepayId = orderInfo.getString("prepayid");
                    payParams.nonceStr = orderInfo.getString("noncestr");
                    payParams.timeStamp = orderInfo.getString("timestamp");
                    payParams.packageValue = orderInfo.getString("package");
                    payParams.sign = orderInfo.getString("sign");
                    wxAppInfo.sendReq(payParams);
                }
            } else {
                ToastUtils.show("支付失败：" + orderWrapper.getDescription());
            }
        } catch (Exception e) {
            ToastUtils.show("支付失败：" + e.getMessage());
        }

    }


    /**
     * Creates a Huawei order and passes a filled PayReq to payManager. The null check runs before
     * params is touched or the dialog is shown, so a null manager or activity returns silently and
     * leaves the caller's map unchanged.
     */
    public static void payByHuawei(final BaseActivity activity, Map<String, String> params, final HuaweiPayManager payManager){
        if(payManager == null || activity == null) return;
        params.put("channel", "2");
        activity.showLoadingDialog("生成订单···");
        ApiClient.apiService.createOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<OrderWrapper>(OrderWrapper.class) {
                    @Override
                    public void onSuccess(OrderWrapper orderWrapper) {
                        activity.hideLoadingDialog();
                        // A non-1 result ends with no toast. Exceptions from parsing, the cast or
                        // payManager.pay are caught and toasted, and whatever follows pay is left
                        // to payManager.
                        if (1 == orderWrapper.getResult()) {
                            try {
                                JSONObject jsonObject = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                                PayReq payReq = new PayReq();
                                payReq.productName = jsonObject.getString("productName");
                                payReq.productDesc = jsonObject.getString("productDesc");
                                payReq.merchantId = jsonObject.getString("merchantId");
                                payReq.applicationID = jsonObject.getString("applicationID");
                                payReq.amount = jsonObject.getString("amount");
                                payReq.requestId = jsonObject.getString("requestId");
                                payReq.country = jsonObject.getString("country");
                                payReq.currency = jsonObject.getString("currency");
                                // fastjson's getIntValue gives 0 when validTime or sdkChannel is
                                // missing, while missing string fields stay null. The key for
                                // urlVer is the lowercase urlver.
                                payReq.validTime = jsonObject.getIntValue("validTime");
                                payReq.urlVer = jsonObject.getString("urlver");
                                payReq.sdkChannel = jsonObject.getIntValue("sdkChannel");
                                payReq.url = jsonObject.getString("url");
                                payReq.sign = jsonObject.getString("sign");
                                payReq.merchantName = jsonObject.getString("merchantName");
                                payReq.serviceCatalog = jsonObject.getString("serviceCatalog");
                                payReq.extReserved = jsonObject.getString("extReserved");
                                payManager.pay(payReq);
                            }catch (Exception e){
                                ToastUtils.show("支付失败:" + e.getMessage());
                            }
                        }
                    }
                });
    }
    /**
     * Reply-string form of the Huawei flow. The inner catch takes only fastjson's JSONException.
     * Any other exception, including one thrown by payManager.pay, reaches the outer catch and
     * gets the same toast prefix, as does a non-1 result through getDescription().
     */
    public static void payHuaweiResponse(BaseActivity activity, String responseJson, HuaweiPayManager payManager){
        try {
            OrderWrapper orderWrapper = JSONObject.parseObject(responseJson, OrderWrapper.class);
            if (1 == orderWrapper.getResult()) {
                try {
                    JSONObject jsonObject = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                    PayReq payReq = new PayReq();
                    payReq.productName = jsonObject.getString("productName");
                    payReq.productDesc = jsonObject.getString("productDesc");
                    payReq.merchantId = jsonObject.getString("merchantId");
                    payReq.applicationID = jsonObject.getString("applicationID");
                    payReq.amount = jsonObject.getString("amount");
                    payReq.requestId = jsonObject.getString("requestId");
                    payReq.country = jsonObject.getString("country");
                    payReq.currency = jsonObject.getString("currency");
                    payReq.validTime = jsonObject.getIntValue("validTime");
                    payReq.urlVer = jsonObject.getString("urlver");
                    payReq.sdkChannel = jsonObject.getIntValue("sdkChannel");
                    payReq.url = jsonObject.getString("url");
                    payReq.sign = jsonObject.getString("sign");
                    payReq.merchantName = jsonObject.getString("merchantName");
                    payReq.serviceCatalog = jsonObject.getString("serviceCatalog");
                    payReq.extReserved = jsonObject.getString("extReserved");
                    payManager.pay(payReq);
                }catch (JSONException e){
                    ToastUtils.show("支付失败：" + e.getMessage());
                }
            }else {
                ToastUtils.show("支付失败：" + orderWrapper.getDescription());
            }
        }catch (Exception e){
            ToastUtils.show("支付失败：" + e.getMessage());
        }
    }

    /**
     * Creates an order for channel "3" and pays through the PaySdk instance. A null activity is
     * tolerated: only the dialog calls are skipped, and the order request and payment still run.
     */
    public static void payByThirdParty(final BaseActivity activity, Map<String, String> params){
        if(activity != null)
        activity.showLoadingDialog("生成订单···");
        params.put("channel", "3");
        ApiClient.apiService.createOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<OrderWrapper>(OrderWrapper.class) {
                    @Override
                    public void onSuccess(OrderWrapper orderWrapper) {
                        if(activity != null)
                            activity.hideLoadingDialog();
                        if (1 == orderWrapper.getResult()) {
                            // Copies each top-level key and value of the order info into a new
                            // HashMap that is handed to PaySdk. Values go in as fastjson returns
                            // them, so nested objects remain fastjson JSONObject instances.
                            JSONObject jsonObject = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                            Map<String, Object> data = new HashMap<>();
                            Iterator it = jsonObject.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                data.put(key, jsonObject.get(key));
                            }
                            // onSuccess shows the SDK's message and then broadcasts success;
                            // onFailure broadcasts fail and then shows the SDK's message, ignoring
                            // the integer code.
                            PaySdk.getInstance(MBKApplication.instance).pay(data, new PaySdk.PayCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    ToastUtils.show(msg);
                                    LocalBroadcastManager.getInstance(MBKApplication.instance)
                                            .sendBroadcast(new Intent("com.elrotro.payment_success"));
                                }

                                @Override
                                public void onFailure(String s, int i) {
                                    LocalBroadcastManager.getInstance(MBKApplication.instance)
                                            .sendBroadcast(new Intent("com.elrotro.payment_fail"));

                                    ToastUtils.show(s);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reply-string version of payByThirdParty that runs synchronously on the caller's thread. It
     * toasts getDescription() for a non-1 result, or the exception message for a parse or cast
     * failure. Its failure callback toasts before it broadcasts, the reverse of the order in
     * payByThirdParty.
     */
    public static void payThirdPartyResponse(BaseActivity activity, String responseJson){
        try {
            OrderWrapper orderWrapper = JSONObject.parseObject(responseJson, OrderWrapper.class);
            if (1 == orderWrapper.getResult()) {
                JSONObject jsonObject = (JSONObject) JSONObject.parse(orderWrapper.getOrderInfo());
                Map<String, Object> data = new HashMap<>();
                Iterator it = jsonObject.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    data.put(key, jsonObject.get(key));
                }
                PaySdk.getInstance(MBKApplication.instance).pay(data, new PaySdk.PayCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        ToastUtils.show(msg);
                        LocalBroadcastManager.getInstance(MBKApplication.instance)
                                .sendBroadcast(new Intent("com.elrotro.payment_success"));
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        ToastUtils.show(s);
                        LocalBroadcastManager.getInstance(MBKApplication.instance)
                                .sendBroadcast(new Intent("com.elrotro.payment_fail"));
                    }
                });
            }else {
                ToastUtils.show("支付失败：" + orderWrapper.getDescription());
            }
        }catch (Exception e){
            ToastUtils.show("支付失败：" + e.getMessage());
        }
    }
}
