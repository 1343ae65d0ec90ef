/*
 * Base for payment flows. A subclass calls pay, which runs the subclass's startProcess, stores the
 * PayForm and captures the current activity. The flow then ends with success, fail or cancel. Each
 * outcome hides the progress dialog and may show a tip. When the payment has a result address,
 * success and fail cache "sdk_result" and broadcast that address for the web page to load.
 */
package com.app.model;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.controller.IAppController;
import com.app.controller.navigation.AppController;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.PaymentsP;

public abstract class PayManager {
    protected IAppController appController = null;
    protected CoreActivity currentActivity = null;
    protected PayForm payForm = null;
    protected PaymentsP payment = null;

    public PayManager() {
        appController = AppController.getInstance();
    }

    /**
     * 第一步，付款
     */
    public boolean pay(PayForm form) {
        // Runs before setCurrentActivity, so inside startProcess currentActivity still holds the
        // activity from an earlier pay, or null on the first.
        startProcess();

        this.payForm = form;
        setCurrentActivity();

        return false;
    }

    public void success() {
        stopProcess();
        // Expects payForm and payment to be set by this point; payment is read without a null
        // check.
        if (payForm.showTip) {
            showSuccessTip();
        }
        // Cached even when no result address follows, whereas fail caches only alongside a
        // broadcast.
        appController.putCachedValue("sdk_result", "success");
        if (!TextUtils.isEmpty(payment.getResult_url())) {
            sendResultBroadcast();
        }
    }

    public void fail() {
        stopProcess();
        // The cached "wxpay_appid" is dropped on every failure, whether or not a tip is shown.
        appController.removeCachedValue("wxpay_appid");
        if (payForm.showTip) {
            showFailTip();
        }
        if (payment != null && !TextUtils.isEmpty(payment.getResult_url())) {
            appController.putCachedValue("sdk_result", "fail");
            sendResultBroadcast();
        }
    }

    public void cancel() {
        stopProcess();
        showCancelTip();
        webViewRefresh();
    }

    protected void setCurrentActivity() {
        currentActivity = (CoreActivity) appController.getCurrentActivity();
    }

    protected void startProcess(int strId) {
        if (currentActivity != null) {
            currentActivity.showProgress(currentActivity.getString(strId),true);
        }
    }

    protected void stopProcess() {
        if (currentActivity != null) {
            currentActivity.hideProgress();
        }
    }

    protected void showToast(int strId) {
        // Uses currentActivity as the toast context, so setCurrentActivity needs to have run
        // first.
        Toast.makeText(currentActivity, strId, Toast.LENGTH_LONG).show();
    }

    protected void sendResultBroadcast() {
        sendBroadcast(appController.getUrl(payment.getResult_url()));
    }

    protected void webViewRefresh() {
        sendBroadcast("");
    }

    // 通知网页重新加载指定地址
    private void sendBroadcast(String url) {
        Intent intent = new Intent();
        intent.setAction("action.com.google.web.load");
        WebForm webForm = new WebForm();
        webForm.setUrl(url);
        appController.sendLocalBroadcast(intent, webForm);
    }

    public abstract void startProcess();
    public abstract void showSuccessTip();
    public abstract void showFailTip();
    public abstract void showCancelTip();
}
