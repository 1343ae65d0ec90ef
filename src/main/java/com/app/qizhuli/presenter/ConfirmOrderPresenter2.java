/*
 * Keeps an order-confirmation screen in step with the package state returned by AppDataController:
 * it loads a package by id, changes the package quantity, or changes an express company by id.
 * Each method calls startRequestData on the paged view before sending its request. Its callback
 * stores an error-free ConfirmOderP in confirmResult before passing it to onConfirmSubmitted;
 * otherwise it reports the error reason. requestDataFinish runs last whether or not checkResponse
 * accepts the response.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.ConfirmOderP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.ConfirmOrderSubmitView;

/**
 * Loads a package for ordering and changes its number or a line's express company. All three handle
 * the response the same way.
 */
public class ConfirmOrderPresenter2 extends ViewPresenter {
    private AppDataController controller;
    private ConfirmOrderSubmitView view;
    /**
     * Holds the latest error-free confirmation from whichever of the three requests answered last;
     * each success overwrites it.
     */
    private ConfirmOderP confirmResult;

    public ConfirmOrderPresenter2(ConfirmOrderSubmitView baseView) {
        super(baseView);
        this.view = baseView;
        this.controller = AppDataController.getInstance();
    }

    public void loadPackageDetail(int packageId) {
        getPagedView().startRequestData();
        controller.getPackageDetail(packageId,new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleConfirm((ConfirmOderP) obj);
            }

            public void handleConfirm(ConfirmOderP confirmP) {
                if (ConfirmOrderPresenter2.this.checkResponse(confirmP, false)) {
                    if (confirmP.isErrorNone()) {
                        confirmResult=confirmP;
                        view.onConfirmSubmitted(confirmP);
                    }else{
                        // This branch does not test the reason, so requestDataFail receives it
                        // even when it is empty.
                        view.requestDataFail(confirmP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void changePackageNum(int num) {
        getPagedView().startRequestData();
        // Only the new quantity is sent; no package id goes with it.
        controller.changePackageNum(num, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleConfirm((ConfirmOderP) obj);
            }

            public void handleConfirm(ConfirmOderP confirmP) {
                if (ConfirmOrderPresenter2.this.checkResponse(confirmP, false)) {
                    if (confirmP.isErrorNone()) {
                        confirmResult = confirmP;
                        view.onConfirmSubmitted(confirmP);
                    } else {
                        view.requestDataFail(confirmP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void changePackageExpress(int id, int expressCompanyId) {
        getPagedView().startRequestData();
        // Both ids are passed to the controller unchanged, and the response replaces confirmResult
        // just as a fresh load would.
        controller.changePackageExpress(id, expressCompanyId, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleConfirm((ConfirmOderP) obj);
            }

            public void handleConfirm(ConfirmOderP confirmP) {
                if (ConfirmOrderPresenter2.this.checkResponse(confirmP, false)) {
                    if (confirmP.isErrorNone()) {
                        confirmResult=confirmP;
                        view.onConfirmSubmitted(confirmP);
                    }else{
                        view.requestDataFail(confirmP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

}
