/*
 * Sends a new bank card to AppDataController and reports the result to BindBankView. Loading
 * starts first, and the reply ends it, then gives onBindSuccess or a non-empty error reason.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.BankCardsCreateP;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.BindBankView;

/**
 * Binds a new bank card for the user.
 */
public class BindBankPresenter extends ViewPresenter {
    BindBankView view;
    private AppDataController controller;

    /**
     * Created on the first bindBankCard call and reused for every later bind.
     */
    private DataCallback<GeneralResultP> callback = null;

    public BindBankPresenter(BindBankView view) {
        super(view);
        this.view = view;
        controller = AppDataController.getInstance();
    }

    public void bindBankCard(BankCardsCreateP card) {
        view.startRequestData();
        if (callback == null) {
            callback = new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP result) {
                    // Loading ends before the reply is checked, so it ends on failure too.
                    view.requestDataFinish();
                    if (checkResponse(result, false)) {
                        if (result.isErrorNone()) {
                            view.onBindSuccess();
                        } else if (!TextUtils.isEmpty(result.getError_reason())) {
                            view.requestDataFail(result.getError_reason());
                        }
                    }
                }
            };
        }
        controller.createBankCard(card, callback);
    }
}
