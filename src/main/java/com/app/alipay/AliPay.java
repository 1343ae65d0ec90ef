/*
 * Runs the SDK payment on a new thread, since payV2 blocks until the user finishes paying. The
 * outcome is then posted to the main thread and reported through SdkPayManager's success, cancel
 * or fail. getInstance lazily makes one shared instance.
 */
package com.app.alipay;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.app.model.SdkPayManager;
import com.app.model.protocol.PaymentsP;

/**
 * Payment through Alipay: loads the order string from the form's url and hands it to the SDK.
 * resultStatus 9000 is paid, 6001 cancelled by the user, anything else failed.
 */
public class AliPay extends SdkPayManager {
    private static AliPay instance = null;

    public static AliPay getInstance() {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    @Override
    protected void send(final PaymentsP p) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A result map without resultStatus gives null, which is reported as fail.
                final String status = new PayTask(currentActivity).payV2(p.getPay_info(), true).get("resultStatus");
                // The outcome is posted to the main looper so the result callbacks may touch
                // views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            success();
                        } else if ("6001".equals(status)) {
                            cancel();
                        } else {
                            fail();
                        }
                    }
                });
            }
        }).start();
    }
}
