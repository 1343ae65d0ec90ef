/*
 * Pages through all brands for BrandListView. refresh requests from scratch, and loadMore requests
 * the page after the last good one or says there is no more. Each good reply is kept in brands so
 * the next loadMore knows where it stands. The view always gets requestDataFinish at the end of a
 * reply.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.BrandsP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.BrandListView;
import com.app.view.PagedView;

/**
 * All brands, paged. Paging follows the last good page; a refresh starts again at page 1.
 */
public class BrandsPresenter extends BasePresenter {

    private BrandListView view;
    private AppDataController controller;
    /**
     * The last good page; it is null until the first success, and a failed request leaves it
     * unchanged.
     */
    private BrandsP brands;

    public BrandsPresenter(BrandListView view) {
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    public void refresh() {
        requestBrands(null);
    }

    public void loadMore() {
        // With current page 2 of 3, the page after 2 is requested; with 3 of 3, or before any
        // load, the view shows "已经没有啦~" and loading ends.
        if (brands != null && brands.getCurrent_page() < brands.getTotal_page()) {
            requestBrands(brands);
        } else {
            view.showToast("已经没有啦~");
            view.requestDataFinish();
        }
    }

    private void requestBrands(final BrandsP last) {
        controller.getBrands(last, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleBrands((BrandsP) object);
            }

            public void handleBrands(BrandsP brandsP) {
                if (checkResponse(brandsP, false)) {
                    if (brandsP.isErrorNone()) {
                        brands = brandsP;
                        // The flag is true only for a refresh, which passes null as the last page.
                        view.onBrandsLoaded(last == null, brandsP.getBrands());
                    } else {
                        view.requestDataFail(brandsP.getError_reason());
                    }
                }
                // Runs whatever the outcome, so the view's loading state always ends.
                view.requestDataFinish();
            }
        });
    }
}
