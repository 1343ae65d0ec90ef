/*
 * Base of payments made through a provider's SDK. pay asks the router to load the payment
 * parameters from the form's url and returns at once. The callback later stores the answer, fails
 * the payment when it is missing or carries an error, and otherwise passes it to the subclass's
 * send. The tips and the progress message come from the app's string resources.
 */
package com.app.model;

import com.app.controller.DataCallback;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.qzl.R;

/**
 * A payment through a provider's SDK (AliPay, WxPay): loads the SDK's parameters from the form's url
 * and hands them to {@link #send}; a failed load fails the payment. The app's payment tips.
 */
public abstract class SdkPayManager extends PayManager {

    @Override
    public boolean pay(PayForm form) {
        // The base class's pay runs first, before any loading starts.
        super.pay(form);
        appController.getAppFunctionRouter().loadPayments(form.url, new DataCallback<PaymentsP>() {
            @Override
            public void dataCallback(PaymentsP p) {
                // Stored even when the load failed, so payment may hold an error answer or null.
                payment = p;
                if (p == null || !p.isErrorNone()) {
                    fail();
                    return;
                }
                send(p);
            }
        });
        // Only means the request was started; the outcome arrives later through fail or send.
        return true;
    }

    /** Hands the loaded parameters to the provider's SDK. */
    protected abstract void send(PaymentsP p);

    @Override
    public void startProcess() {
        // The current activity is set first, so the progress is shown on it.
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
