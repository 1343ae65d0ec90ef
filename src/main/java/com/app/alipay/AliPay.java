package com.app.alipay;

import com.app.model.PayManager;
import com.app.model.form.PayForm;

/**
 * Payment through Alipay.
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
