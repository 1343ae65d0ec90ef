/*
 * Searches package meals page by page and loads the search filters for a filter view. One
 * PackageMealSearchP serves as both the request parameters and the last response: each error-free
 * result replaces it and gets per_page set back to 10. Its current_page and total_page then decide
 * whether loadMore may continue. resetAndSearch goes back to page 1 with the current filters,
 * while loadMore asks for current_page + 1.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.FiltersP;
import com.app.model.protocol.PackageMealSearchP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.SearchFilterView;

public class PackageMealPresenter extends ViewPresenter {
    private SearchFilterView view;
    private AppDataController controller;
    private PackageMealSearchP searchParams;

    public PackageMealPresenter(SearchFilterView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
        // Defaults for the first search: page 1, 10 per page, type 0 and category 0.
        searchParams=new PackageMealSearchP();
        searchParams.setPage(1);
        searchParams.setPer_page(10);
        searchParams.setType(0);
        searchParams.setProduct_package_category_id(0);
    }

    public PackageMealSearchP getSearchParams() {
        return searchParams;
    }

    /**
     * Replacing the parameters also replaces the page counters that loadMore reads from this
     * object.
     */
    public void setSearchParams(PackageMealSearchP searchParams) {
        this.searchParams = searchParams;
    }

    public void loadFilters() {
        getPagedView().startRequestData();
        controller.getFilters(new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleFilters((FiltersP) obj);
            }

            public void handleFilters(FiltersP filtersP) {
                if (PackageMealPresenter.this.checkResponse(
                        filtersP, false)) {
                    if (filtersP.isErrorNone()) {
                        PackageMealPresenter.this.view.onFiltersLoaded(filtersP);
                    }else{
                        getPagedView().requestDataFail(filtersP.getError_reason());
                    }
                }
                getPagedView().requestDataFinish();
            }
        });
    }

    public void resetAndSearch() {
        searchParams.setPage(1);
        search();
    }

    public void loadMore(){
        if (searchParams==null) {
            view.requestDataFinish();
        }else if( searchParams.getCurrent_page()<searchParams.getTotal_page()){
            searchParams.setPage(searchParams.getCurrent_page()+1);
            search();
        }else{
            getPagedView().showToast("已经没有啦~");
            view.requestDataFinish();
        }
    }

    private void search() {
        // No startRequestData is sent here; the callback only ends loading.
        controller.searchPackageMeals(searchParams,new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleResult((PackageMealSearchP) obj);
            }

            public void handleResult(PackageMealSearchP packageMealsearchP) {
                if (PackageMealPresenter.this.checkResponse(
                        packageMealsearchP, false)) {
                    if (packageMealsearchP.isErrorNone()) {
                        PackageMealPresenter.this.searchParams = packageMealsearchP;
                        // Set back to 10 because this response object becomes the parameters of
                        // the next search.
                        PackageMealPresenter.this.searchParams.setPer_page(10);
                        PackageMealPresenter.this.view.onPackageSearchLoaded(packageMealsearchP);
                    }else{
                        // On failure searchParams keeps its old current_page, so calling loadMore
                        // again asks for the same page.
                        PackageMealPresenter.this.view.requestDataFail(packageMealsearchP.getError_reason());
                    }
                }
                PackageMealPresenter.this.view.requestDataFinish();
            }
        });
    }
}
