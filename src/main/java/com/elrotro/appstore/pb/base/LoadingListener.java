package com.elrotro.appstore.pb.base;

/**
 * Callbacks for a screen's loading state, completion and retry.
 */
public interface LoadingListener {
    /**
     * 设置加载状态
     * @param loading 是否加载中
     */
    void setLoading(boolean loading);

    /**
     * 加载完成后的回调
     */
    void onLoadFinished();

    /**
     * 重新加载数据
     */
    void onRetry();
}
