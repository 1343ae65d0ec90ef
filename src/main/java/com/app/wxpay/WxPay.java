package com.app.wxpay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.controller.DataCallback;
import com.app.model.PayManager;
import com.app.model.form.PayForm;
import com.app.model.protocol.PaymentsP;
import com.app.qzl.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Payment through WeChat Pay: loads the PayReq fields (JSON) from the form's url and sends them to
 * WeChat, which answers WXPayEntryActivity: errCode 0 is paid, -2 cancelled by the user, anything
 * else failed. When WeChat can't take the request (not installed) the payment fails.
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
                JSONObject info = JSON.parseObject(p.getPay_info());
                String appId = info.getString("appid");
                IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, appId);
                api.registerApp(appId);
                appController.putCachedValue("wxpay_appid", appId);
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = info.getString("partnerid");
                req.prepayId = info.getString("prepayid");
                req.packageValue = info.getString("package");
                req.nonceStr = info.getString("noncestr");
                req.timeStamp = info.getString("timestamp");
                req.sign = info.getString("sign");
                if (!api.sendReq(req)) {
                    fail();
                }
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
