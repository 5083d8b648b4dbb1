package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing): no Alipay app or payment service is reachable here, so
 * payV2 answers unpaid (6002). Only test code sets paidForTests to have it answer paid (9000).
 */
public class PayTask {
    public static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTests ? "9000" : "6002");
        result.put("result", "");
        result.put("memo", paidForTests ? "" : "no payment service here");
        return result;
    }
}
