// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not served: there is no Alipay here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string. The user cancels ("6001") unless a test sets {@link #resultStatus} to
 * "9000" (paid); a paid order string is first posted to its notify_url, as Alipay's server
 * reports the trade to the shop's.
 */
public class PayTask {
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK: call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        if ("9000".equals(status)) {
            try {
                String notifyUrl = orderInfo.substring(orderInfo.indexOf("notify_url=") + 11);
                HttpURLConnection c = (HttpURLConnection) new URL(URLDecoder.decode(notifyUrl, "UTF-8")).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(orderInfo.getBytes("UTF-8"));
                status = c.getResponseCode() == 200 ? status : "4000";
                c.disconnect();
            } catch (IOException e) {
                status = "6002";
            }
        }
        // Only resultStatus is set here. The SDK's result map also carries result and memo.
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        return result;
    }
}
