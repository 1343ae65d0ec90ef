package com.app.alipay;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.app.controller.DataCallback;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.qzl.R;

/**
 * Payment through Alipay: loads the order string from the form's url and hands it to the SDK.
 * resultStatus 9000 is paid, 6001 cancelled by the user, anything else failed.
 */
public class AliPay extends PayManager {
    private static AliPay instance = null;

    public static AliPay getInstance() {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    @Override
    public boolean pay(PayForm form) {
        super.pay(form);
        appController.getAppFunctionRouter().loadPayments(form.url, new DataCallback<PaymentsP>() {
            @Override
            public void dataCallback(final PaymentsP p) {
                payment = p;
                if (p == null || !p.isErrorNone()) {
                    fail();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String status = new PayTask(currentActivity).payV2(p.getPay_info(), true).get("resultStatus");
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
        });
        return true;
    }

    @Override
    public void startProcess() {
        setCurrentActivity();
        startProcess(R.string.pay_processing);
    }

    @Override
    public void showSuccessTip() {
        showToast(R.string.pay_success);
    }

    @Override
    public void showFailTip() {
        showToast(R.string.pay_fail);
    }

    @Override
    public void showCancelTip() {
        showToast(R.string.pay_cancel);
    }
}
