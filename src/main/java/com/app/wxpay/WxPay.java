/*
 * Turns the payment's pay_info JSON into a WeChat PayReq and hands it to the WeChat SDK. fail() is
 * called here only when sendReq returns false, and any other result arrives later outside this
 * class. The app id read from the JSON is also stored in appController under "wxpay_appid".
 * getInstance creates the single instance lazily and without synchronization.
 */
package com.app.wxpay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.SdkPayManager;
import com.app.model.protocol.PaymentsP;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Payment through WeChat Pay: loads the PayReq fields (JSON) from the form's url and sends them to
 * WeChat, which answers WXPayEntryActivity: errCode 0 is paid, -2 cancelled by the user, anything
 * else failed. When WeChat can't take the request (not installed) the payment fails.
 */
public class WxPay extends SdkPayManager {
    private static WxPay instance = null;

    public static WxPay getInstance() {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    protected void send(PaymentsP p) {
        // Malformed JSON makes parseObject throw, and a missing key leaves the matching PayReq
        // field null.
        JSONObject info = JSON.parseObject(p.getPay_info());
        String appId = info.getString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, appId);
        // The app id has to be registered with the API object before sendReq is called on it.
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
        // A false result means the request never reached WeChat, and this is the only place here
        // that reports a failure.
        if (!api.sendReq(req)) {
            fail();
        }
    }
}
