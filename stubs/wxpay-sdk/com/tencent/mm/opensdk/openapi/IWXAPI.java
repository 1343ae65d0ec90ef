// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk), which is not served: there is no WeChat here.
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Sends a payment to "WeChat", which answers the handler on the main thread: the user cancels
 * (-2) unless a test sets {@link #errCode} to 0 (paid); a paid order is first reported to the
 * notify_url carried in the prepay id, as WeChat's server reports it to the shop's.
 */
public class IWXAPI {
    public static int errCode = -2;

    public interface IWXAPIEventHandler {
        void onResp(int errCode);
    }

    public static class PayReq {
        public String prepayId;
    }

    public boolean sendReq(final PayReq req, final IWXAPIEventHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = errCode;
                if (code == 0) {
                    try {
                        String notifyUrl = req.prepayId.substring(req.prepayId.indexOf("notify_url=") + 11);
                        HttpURLConnection c = (HttpURLConnection) new URL(URLDecoder.decode(notifyUrl, "UTF-8")).openConnection();
                        c.setRequestMethod("POST");
                        code = c.getResponseCode() == 200 ? 0 : -1;
                        c.disconnect();
                    } catch (IOException e) {
                        code = -1;
                    }
                }
                final int answer = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(answer);
                    }
                });
            }
        }).start();
        return true;
    }
}
