/*
 * Fetches categories and paged product searches from the shared data controller and pushes the
 * results to a CategoryContentView. Search parameters start at page 1 with 10 per page. refresh
 * resets the page, and loadMore moves it one past the last successful result's current page, so
 * loadMore fetches nothing until a search has succeeded. Every response path ends with
 * requestDataFinish, so the view's loading indicator stops.
 */
package com.app.qizhuli.category.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.ViewPresenter;
import com.app.model.protocol.CategoryP;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.bean.ProductSearchB;
import com.app.qizhuli.category.contract.CategoryContentView;

public class CategoryContentPresenter extends ViewPresenter {

    private AppDataController api;
    private CategoryContentView view;
    /**
     * Shared, mutable search criteria: callers can edit it through getSearchParams before refresh,
     * and refresh and loadMore overwrite only its page field.
     */
    private ProductSearchB searchParams;
    /**
     * Holds the last successful product page only. Failed or rejected responses leave it
     * unchanged, so paging resumes from the last good page.
     */
    private ProductsSearchP lastResult;

    public CategoryContentPresenter(CategoryContentView view) {
        super(view);
        this.view = view;
        this.api = AppDataController.getInstance();
        searchParams = new ProductSearchB();
        searchParams.setPage(1);
        searchParams.setPer_page(10);
    }

    public ProductSearchB getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(ProductSearchB searchParams) {
        this.searchParams = searchParams;
    }

    public void loadCategories() {
        view.startRequestData();
        api.getCategories(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleCategories((CategoryP) object);
            }

            public void handleCategories(CategoryP p) {
                if (checkResponse(p, false)) {
                    if (p.isErrorNone()) {
                        view.showCategories(p.getCategories());
                    } else {
                        view.requestDataFail(p.getError_reason());
                    }
                }
                // Runs after success, a server error or a failed checkResponse, so the view's
                // loading state always ends.
                view.requestDataFinish();
            }

        });
    }

    public void refresh() {
        searchParams.setPage(1);
        loadProducts();
    }

    public void loadMore() {
        // Example: current_page 2 of total_page 5 requests page 3. At page 5 of 5, or before any
        // result exists, no request is sent and only requestDataFinish runs, so the view's
        // load-more state still ends.
        if (lastResult != null) {
            if (lastResult.getCurrent_page() < lastResult.getTotal_page()) {
                searchParams.setPage(lastResult.getCurrent_page() + 1);
                loadProducts();
                return;
            }
        }
        view.requestDataFinish();
    }

    private void loadProducts() {
        api.searchProducts(searchParams, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleProducts((ProductsSearchP) object);
            }

            public void handleProducts(ProductsSearchP p) {
                if (checkResponse(p, false)) {
                    if (p.isErrorNone()) {
                        lastResult = p;
                        view.showProducts(p);
                    } else {
                        view.requestDataFail(p.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }
}
