/*
 * Sends a withdrawal request, given a bank id, amount and withdrawal password, and reports the
 * outcome to a DismissView. Each call marks the view as loading, then the shared callback checks
 * the response. On success the view is dismissed, and any error reason is shown. requestDataFinish
 * ends every response.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.DismissView;

public class AccountBindPresenter extends ViewPresenter {
    DismissView view;
    private AppDataController controller;

    public AccountBindPresenter(DismissView view){
        super(view);
        this.view = view;
        controller = AppDataController.getInstance();
    }

    private DataCallback<GeneralResultP> callback = null;

    public void applyWithdraw(String bankId, String amount, String withdrawPassword){
        view.startRequestData();
        // The callback is built on the first call and reused after that, so later requests share
        // one anonymous instance.
        if (callback == null) {
            callback = new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    onResult((GeneralResultP)object);
                }

                public void onResult(GeneralResultP result) {
                    if (checkResponse(result, false)) {
                        if (result.isErrorNone()) {
                            view.onDismissed();
                        }
                        // This check does not depend on success, so a successful response that
                        // carries a non-empty error reason also reaches requestDataFail after
                        // onDismissed.
                        if(!TextUtils.isEmpty(result.getError_reason())) {
                            view.requestDataFail(result.getError_reason());
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
        controller.applyWithdraw(bankId, amount, withdrawPassword, callback);
    }
}
