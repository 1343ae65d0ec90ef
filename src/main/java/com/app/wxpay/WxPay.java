package com.app.wxpay;

import com.app.controller.DataCallback;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.qzl.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Payment through WeChat Pay: loads the prepay id from the form's url and sends it to WeChat.
 * errCode 0 is paid, -2 cancelled by the user, anything else failed.
 */
public class WxPay extends PayManager {
    private static WxPay instance = null;

    public static WxPay getInstance() {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    public boolean pay(PayForm form) {
        super.pay(form);
        appController.getAppFunctionRouter().loadPayments(form.url, new DataCallback<PaymentsP>() {
            @Override
            public void dataCallback(PaymentsP p) {
                payment = p;
                if (p == null || !p.isErrorNone()) {
                    fail();
                    return;
                }
                IWXAPI.PayReq req = new IWXAPI.PayReq();
                req.prepayId = p.getPay_info();
                new IWXAPI().sendReq(req, new IWXAPI.IWXAPIEventHandler() {
                    @Override
                    public void onResp(int errCode) {
                        if (errCode == 0) {
                            success();
                        } else if (errCode == -2) {
                            cancel();
                        } else {
                            fail();
                        }
                    }
                });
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
