// Stands for the Alipay payment SDK's com.alipay.sdk.app.PayTask, which cannot be had. It answers
// "unpaid": resultStatus 6001 (the payer left the payment). Only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The SDK's resultStatus for a payment the payer did not finish. */
    public static final String RESULT_CANCELLED = "6001";

    private static volatile String sResultStatus = RESULT_CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer. */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus == null ? RESULT_CANCELLED : resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
