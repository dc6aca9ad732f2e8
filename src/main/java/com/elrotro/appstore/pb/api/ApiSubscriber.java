/*
 * Funnels both emissions and errors of an API call into handleResult. That method toasts the
 * description for any result other than 1, logs out on -1, and always calls onSuccess.
 */
package com.elrotro.appstore.pb.api;

import com.google.gson.JsonParseException;
import com.orhanobut.logger.Logger;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.BaseResponse;
import com.elrotro.appstore.pb.util.ToastUtils;

import rx.Subscriber;

public abstract class ApiSubscriber<T extends BaseResponse> extends Subscriber {

    /**
     * Needs a no-argument constructor, which onError calls reflectively; if that fails, onSuccess
     * never runs.
     */
    private Class<T> dataClass;

    public ApiSubscriber(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.e(e, e.getMessage());
        try {
            // report the failure as a response carrying the error
            T emptyData = dataClass.getDeclaredConstructor().newInstance();
            emptyData.setThrowable(e);
            emptyData.setDescription(e instanceof JsonParseException ? "请求失败" : e.getMessage());
            emptyData.setSystemTime(System.currentTimeMillis());
            // This is neither 1 nor -1, so a timeout becomes a toast of its message and then
            // reaches onSuccess with this result.
            emptyData.setResult(-200);
            handleResult(emptyData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onNext(Object t) {
        handleResult((T)t);
    }

    public void handleResult(T data) {
        if (1 != data.getResult()) {
            if (-1 == data.getResult()) {
                MBKApplication.instance.logout();
            }
            ToastUtils.show(data.getDescription());
        }
        try {
            // Runs for failures too, so implementations must check getResult. Exceptions they
            // throw are logged, not rethrown.
            onSuccess(data);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }

    public abstract void onSuccess(T data);
}
