package com.app.wxpay;

import com.app.model.PayManager;
import com.app.model.form.PayForm;

/**
 * Payment through WeChat Pay.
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
        return super.pay(form);
    }

    @Override
    public void startProcess() {
    }

    @Override
    public void showSuccessTip() {
    }

    @Override
    public void showFailTip() {
    }

    @Override
    public void showCancelTip() {
    }
}
