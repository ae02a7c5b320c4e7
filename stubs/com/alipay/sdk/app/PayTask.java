/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service. The served SDK
 * pays through the Alipay app or Alipay's servers, neither of which is reachable here, so no
 * payment is ever made: payV2 answers at once as Alipay does for a payment the user left unpaid,
 * resultStatus "6001" (cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** orderInfo: the signed order string; showLoading: whether Alipay shows its own loading view. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
