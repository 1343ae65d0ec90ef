/*
 * Handles sign-up for a user view in two steps through AppDataController. sendVerifyCode requests
 * an SMS code for a phone number and hands the returned sms_token to the view; register submits a
 * RegisterB and passes the resulting user to onUserUpdated. Both methods call startRequestData and
 * build their callback once on first use, then reuse it. Their callbacks always end with
 * requestDataFinish, and the register callback also stores the returned sid in the RuntimeData
 * singleton.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.RuntimeData;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.RegisterB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.UserView;
import com.app.view.PagedView;

public class RegisterPresenter extends ViewPresenter {

    private AppDataController controller;
    UserView view;

    /**
     * Each stays null until its matching method first runs.
     */
    private DataCallback<UserSimpleP> userCallback = null;
    private DataCallback<MobileVerifyCodeP> codeCallback = null;

    public RegisterPresenter(UserView userView) {
        super(userView);
        this.view = userView;
        this.controller = AppDataController.getInstance();
    }

    public void sendVerifyCode(String phone, String type) {
        view.startRequestData();
        if (codeCallback==null)codeCallback = new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleCode((MobileVerifyCodeP) o);
            }

            public void handleCode(MobileVerifyCodeP mobileVerifyCodeP) {
                if (RegisterPresenter.this.checkResponse(
                        mobileVerifyCodeP, false)) {
                    if (mobileVerifyCodeP.isErrorNone()) {
                        RegisterPresenter.this.view.onVerifyCodeSent(mobileVerifyCodeP.getSms_token());
                    }
                    // Checked separately from isErrorNone, so a non-empty reason is reported after
                    // a success as well as after a failure.
                    if (!TextUtils.isEmpty(mobileVerifyCodeP.getError_reason())) {
                        view.requestDataFail(mobileVerifyCodeP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
        // type is passed through unchanged; this class puts no rule on its value.
        controller.sendVerifyCode(phone, type, codeCallback);
    }

    public void register(RegisterB registerInfo) {
        view.startRequestData();
        if (userCallback==null)userCallback = new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleUser((UserSimpleP) o);
            }

            public void handleUser(UserSimpleP userP) {
                if (RegisterPresenter.this.checkResponse(
                        userP, false)) {
                    // The sid is saved whenever checkResponse accepts the response, before
                    // isErrorNone is checked, so an error response still writes its sid.
                    RuntimeData.getInstance().setSid(userP.getSid());
                    if (userP.isErrorNone()) {
                        RegisterPresenter.this.view.onUserUpdated(userP);
                    }
                    if (!TextUtils.isEmpty(userP.getError_reason())) {
                        view.requestDataFail(userP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
        controller.register(registerInfo, userCallback);
    }

    /**
     * Returns the same UserView held in view.
     */
    @Override
    public PagedView getPagedView() {
        return view;
    }
}
