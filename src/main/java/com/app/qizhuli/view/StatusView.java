package com.app.qizhuli.view;

import com.app.view.BaseView;

/**
 * Password callbacks: the SMS token of a sent code, and the forgotten, login and withdraw password
 * changes done.
 */
public interface StatusView extends BaseView {
    public void onPasswordRecovered();

    public void onVerifyCodeSent(String smsToken);

    public void onLoginPasswordReset();

    public void onWithdrawPasswordReset();
}
