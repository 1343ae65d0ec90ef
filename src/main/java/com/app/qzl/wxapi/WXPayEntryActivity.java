/*
 * Receives WeChat's payment result through the open SDK, reports it to the WxPay singleton, then
 * closes. onCreate builds the IWXAPI with the app id cached under wxpay_appid and gives it each
 * incoming intent, and the SDK calls onResp with the result.
 */
package com.app.qzl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.controller.navigation.AppController;
import com.app.wxpay.WxPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Where WeChat answers a payment: errCode 0 is paid, -2 cancelled by the user, anything else failed. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppController.getInstance().<String>getCachedValue("wxpay_appid", false));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest result intent, which handleIntent then
        // parses.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxPay.getInstance().success();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            WxPay.getInstance().cancel();
        } else {
            WxPay.getInstance().fail();
        }
        // The activity finishes after every outcome, as it only relays the result.
        finish();
    }
}
