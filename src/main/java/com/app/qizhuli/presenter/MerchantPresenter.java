/*
 * Loads, for UserMerchantsView, the refreshed user through refreshUser and the user's merchants
 * page by page through getMerchants. The field lastPage is the shared paging state, and every
 * successful merchants answer replaces it. refreshMerchants asks for the first page and has the
 * view replace its rows; loadMoreMerchants asks for the page after lastPage and has the view
 * append.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.MerchantsP;
import com.app.model.protocol.UserSimpleP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.UserMerchantsView;
import com.app.view.PagedView;

/**
 * The user (level and remaining counts) and the user's merchants, page by page.
 */
public class MerchantPresenter extends BasePresenter {
    private UserMerchantsView view;
    private AppDataController controller;
    /**
     * The last page received; loadMore asks for the page after it.
     */
    private MerchantsP lastPage;

    public MerchantPresenter(UserMerchantsView view) {
        this.view = view;
        controller = AppDataController.getInstance();
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    public void loadData() {
        view.startRequestData();
        controller.refreshUser(new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleUser((UserSimpleP) obj);
            }

            public void handleUser(UserSimpleP userSimpleP) {
                if (checkResponse(userSimpleP, false)) {
                    if (userSimpleP.isErrorNone()) {
                        view.onUserLoaded(userSimpleP);
                    } else {
                        view.requestDataFail(userSimpleP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void refreshMerchants() {
        requestMerchants(true, null);
    }

    public void loadMoreMerchants() {
        // Example: current_page 3 of total_page 3 only ends loading. Before any page has arrived
        // lastPage is null, so the request goes out with null and refresh false, and the first
        // page is appended.
        if (lastPage != null && lastPage.getCurrent_page() >= lastPage.getTotal_page()) {
            view.requestDataFinish();
        } else {
            requestMerchants(false, lastPage);
        }
    }

    /**
     * last is read only when the request is made, while lastPage is updated from the answer, so a
     * refresh leaves lastPage as it was until its answer arrives.
     */
    private void requestMerchants(final boolean refresh, MerchantsP last) {
        controller.getMerchants(last, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleMerchants((MerchantsP) obj);
            }

            public void handleMerchants(MerchantsP merchantsP) {
                if (checkResponse(merchantsP, false)) {
                    if (merchantsP.isErrorNone()) {
                        lastPage = merchantsP;
                        view.onMerchantsLoaded(refresh, merchantsP.getMerchants());
                    } else {
                        view.requestDataFail(merchantsP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }
}
