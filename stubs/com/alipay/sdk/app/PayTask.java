package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app.PayTask). The served Alipay SDK needs the
 * Alipay app or Alipay's server, so this takes its place. Nothing is paid here: payV2 answers
 * resultStatus "4000" (order not paid) with an empty result. Only a test's own call to
 * answerNextPayForTest makes the next payV2 answer otherwise.
 */
public class PayTask {

    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 answers these values. No app code calls it.
     */
    public static synchronized void answerNextPayForTest(String resultStatus, String memo, String result) {
        nextAnswer = answer(resultStatus, memo, result);
    }

    /**
     * Blocks the calling thread until the pay flow ends, so call it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // orderInfo, showPayLoading and the activity are ignored and the answer comes back at
        // once, unlike Alipay's, which pays the described order and blocks until done.
        synchronized (PayTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        return answer("4000", "订单支付失败", "");
    }

    private static Map<String, String> answer(String resultStatus, String memo, String result) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("memo", memo);
        answer.put("result", result);
        return answer;
    }
}
