/*
 * Runs the SMS-code request and three password-change requests through AppDataController, each
 * reporting back to one StatusView. Every request first calls startRequestData. The answer then
 * passes through checkResponse and ends in a success signal, the server's error reason, or both.
 * The three change requests share createCallback, which differs only in the mode number that picks
 * the success signal the view gets.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.bean.RegisterB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.StatusView;
import com.app.view.PagedView;

/**
 * SMS code and the three password changes: forgotten login password, change of login password,
 * withdraw password. Each success has its own view signal
 * (onPasswordRecovered, onLoginPasswordReset, onWithdrawPasswordReset).
 */
public class ForgetPasswordPresenter extends ViewPresenter {

    private AppDataController controller;
    private StatusView view;

    /**
     * The view goes both to ViewPresenter and to this field, so the callbacks can call the
     * StatusView-specific signals.
     */
    public ForgetPasswordPresenter(StatusView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public void getVerifyCode(String mobile, String type) {
        view.startRequestData();
        controller.sendVerifyCode(mobile, type, new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleCode((MobileVerifyCodeP) o);
            }

            // The two checks are independent: an accepted answer without error hands the sms token
            // to the view, and any non-empty error reason is shown as well. requestDataFinish runs
            // even when checkResponse rejects the answer.
            public void handleCode(MobileVerifyCodeP codeP) {
                if (checkResponse(codeP, false)) {
                    if (codeP.isErrorNone()) {
                        view.onVerifyCodeSent(codeP.getSms_token());
                    }
                    if (!TextUtils.isEmpty(codeP.getError_reason())) {
                        view.requestDataFail(codeP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void forgetPassword(RegisterB registerB) {
        view.startRequestData();
        controller.forgetPassword(registerB, createCallback(0));
    }

    public void resetLoginPassword(RegisterB registerB) {
        view.startRequestData();
        controller.resetPassword(registerB, createCallback(1));
    }

    public void resetWithdrawPassword(RegisterB registerB) {
        view.startRequestData();
        controller.resetWithdrawPassword(registerB, createCallback(2));
    }

    /**
     * The answer of a password change in a mode (0 forgotten, 1 login, 2 withdraw).
     */
    private DataCallback createCallback(final int mode) {
        // The callback captures mode, and any value other than 0 or 1 falls to the withdraw
        // branch. For example, resetLoginPassword passes 1 and a good answer ends in
        // onLoginPasswordReset.
        return new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleResult((GeneralResultP) o);
            }

            public void handleResult(GeneralResultP resultP) {
                // Loading ends before the answer is checked, so the view leaves its loading state
                // before any failure message or success signal, and also when checkResponse
                // rejects the answer.
                view.requestDataFinish();
                if (checkResponse(resultP, false)) {
                    if (!resultP.isErrorNone()) {
                        view.requestDataFail(resultP.getError_reason());
                    } else if (mode == 0) {
                        view.onPasswordRecovered();
                    } else if (mode == 1) {
                        view.onLoginPasswordReset();
                    } else {
                        view.onWithdrawPasswordReset();
                    }
                }
            }
        };
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }
}
