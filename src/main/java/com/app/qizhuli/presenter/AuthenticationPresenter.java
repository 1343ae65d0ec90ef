/*
 * Loads the user's merchant detail and submits an edited detail for company certification through
 * AppDataController. Each call shows loading, and its callback casts the raw reply to the expected
 * type and ends loading before checking it. A good detail goes to onMerchantDetail, and a good
 * submit goes to onMerchantRefresh; any other error reason goes to requestDataFail. The view
 * doubles as the PagedView.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MerchantDetailP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.MerchantDetailView;
import com.app.view.PagedView;

/**
 * Company certification: loads the user's merchant detail and submits it with the licence photo.
 */
public class AuthenticationPresenter extends ViewPresenter {

    private AppDataController controller;
    private MerchantDetailView view;

    public AuthenticationPresenter(MerchantDetailView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public void getMerchantDetail() {
        view.startRequestData();
        // A raw DataCallback, so the reply is cast to MerchantDetailP; a reply of another type
        // would throw ClassCastException.
        controller.getMerchantDetail(new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleDetail((MerchantDetailP) o);
            }

            public void handleDetail(MerchantDetailP detailP) {
                view.requestDataFinish();
                // A reply that checkResponse rejects only ends loading, with no message.
                if (checkResponse(detailP, false)) {
                    if (detailP.isErrorNone()) {
                        view.onMerchantDetail(detailP);
                    } else {
                        // The error reason is passed on even when it is empty.
                        view.requestDataFail(detailP.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * The first attachment is the local path of the licence photo; the controller uploads it.
     */
    public void submitMerchantAuth(MerchantDetailP detailP) {
        view.startRequestData();
        // The raw reply is cast to GeneralResultP, just as the detail reply is cast above.
        controller.updateMerchant(detailP, new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleResult((GeneralResultP) o);
            }

            public void handleResult(GeneralResultP resultP) {
                view.requestDataFinish();
                if (checkResponse(resultP, false)) {
                    if (resultP.isErrorNone()) {
                        // On success the view is told to refresh, for instance by reloading the
                        // detail.
                        view.onMerchantRefresh();
                    } else {
                        view.requestDataFail(resultP.getError_reason());
                    }
                }
            }
        });
    }

    @Override
    public PagedView getPagedView() {
        // The view itself is returned as the PagedView.
        return view;
    }
}
