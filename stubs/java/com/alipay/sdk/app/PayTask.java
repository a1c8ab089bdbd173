// Stand-in for the Alipay SDK (not served by any registry): payment is not rebuilt. payV2 records
// each order in `orders` and answers unpaid (resultStatus 6001, cancelled) unless a test's own
// call of answerNext(resultStatus) set the next answer (e.g. "9000" paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    private static String next;

    public PayTask(Activity activity) {
    }

    public static synchronized void answerNext(String resultStatus) {
        next = resultStatus;
    }

    /**
     * Nothing is shown and showPayLoading is ignored here; the real payV2 runs Alipay's payment
     * screen and blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo);
        String status;
        synchronized (PayTask.class) {
            status = next == null ? UNPAID : next;
            next = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "用户取消" : "");
        return result;
    }
}
