/*
 * Loads merchant types and submits a merchant application for a merchant-type view through
 * AppDataController. It extends BasePresenter rather than ViewPresenter, keeps its own view field
 * and answers getPagedView with that view. Both requests call startRequestData first. Their
 * callbacks update the view on success, toast the error reason otherwise, and call
 * requestDataFinish last even when checkResponse rejects the response.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MerchantTypeP;
import com.app.model.protocol.bean.MerchantsB;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.MerchantTypeView;
import com.app.view.PagedView;

public class MerchantPresenter2 extends BasePresenter {
    private MerchantTypeView view;

    /**
     * Returns the same MerchantTypeView that getView gives, typed as PagedView.
     */
    @Override
    public PagedView getPagedView() {
        return getView();
    }

    public MerchantPresenter2(MerchantTypeView baseView) {
        view = baseView;
        // Assigns the AppDataController field declared further down with the AppDataController
        // instance.
        controller = AppDataController.getInstance();
    }

    public MerchantTypeView getView() {
        return view;
    }

    public void applyMerchant(MerchantsB merchantsB) {
        getView().startRequestData();
        controller.applyMerchant(merchantsB, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleApply((GeneralResultP) obj);
            }

            public void handleApply(GeneralResultP generalResultP) {
                if (MerchantPresenter2.this.checkResponse(generalResultP, false)) {
                    if (generalResultP.isErrorNone()) {
                        // The response payload of a successful application is not read; the view
                        // is only told to refresh.
                        getView().onMerchantTypeRefresh();
                    } else {
                        getView().showToast(generalResultP.getError_reason());
                    }
                }
                getView().requestDataFinish();
            }
        });
    }

    private AppDataController controller;

    public void loadMerchantTypes() {
        getView().startRequestData();
        this.controller.getMerchantTypes(new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleMerchantTypes((MerchantTypeP) obj);
            }

            public void handleMerchantTypes(MerchantTypeP merchantTypeP) {
                if (MerchantPresenter2.this.checkResponse(merchantTypeP, false)) {
                    if (merchantTypeP.isErrorNone()) {
                        // The whole MerchantTypeP response goes to the view rather than a list
                        // taken out of it.
                        getView().onMerchantTypeLoaded(merchantTypeP);
                    } else {
                        getView().showToast(merchantTypeP.getError_reason());
                    }
                }
                getView().requestDataFinish();
            }
        });
    }
}
