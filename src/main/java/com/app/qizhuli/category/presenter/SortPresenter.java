/*
 * Loads sort options and paged product search results for a SortView through the shared data
 * controller. Search parameters begin at page 1 with 10 per page. refresh resets to page 1, and
 * loadMore asks for the page after the last successful result. loadSorts calls no startRequestData
 * before its request, though each of its response paths still calls requestDataFinish.
 */
package com.app.qizhuli.category.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.ViewPresenter;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.SortP;
import com.app.model.protocol.bean.ProductSearchB;
import com.app.qizhuli.category.contract.SortView;

public class SortPresenter extends ViewPresenter {
    private SortView view;
    private AppDataController api;
    private ProductSearchB searchParams;
    /**
     * Set only when a product response passes checkResponse and carries no error. loadMore reads
     * its current and total page counts.
     */
    private ProductsSearchP lastResult;

    public SortPresenter(SortView view) {
        super(view);
        this.view = view;
        api = AppDataController.getInstance();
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

    public void loadSorts() {
        api.getSorts(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleSorts((SortP) object);
            }

            public void handleSorts(SortP p) {
                if (checkResponse(p, false)) {
                    if (p.isErrorNone()) {
                        view.showSorts(p.getSorts());
                    } else {
                        view.requestDataFail(p.getError_reason());
                    }
                }
                view.requestDataFinish();
            }

        });
    }

    /**
     * Resets only the page to 1 and keeps every other criterion in searchParams, so filters set
     * through getSearchParams survive a refresh.
     */
    public void refresh() {
        searchParams.setPage(1);
        loadProducts();
    }

    /**
     * If there is no successful result yet, or the last result is the final page (e.g. current 4
     * of total 4), only requestDataFinish runs, so the view's load-more state ends. Otherwise page
     * current + 1 is fetched, e.g. 5 after current 4 of total 6.
     */
    public void loadMore() {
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
