/*
 * Fetches home-screen content through AppDataController and hands each result to HomeView, passing
 * failures on as the server's error reason. Banners and brands are one-shot requests. Categories
 * are paged, and the field categories holds the last page that arrived without error.
 * loadCategories asks for the first page and replaces the rows, while loadMore asks for the page
 * after the stored one and appends, until current_page reaches total_page.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.BannerP;
import com.app.model.protocol.BrandsP;
import com.app.model.protocol.CategoriesP;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.HomeView;
import com.app.view.PagedView;

/**
 * Home screen data: banners, the first page of brands, and the categories with their products,
 * paged. Paging follows the last good page of categories.
 */
public class HomePresenter extends BasePresenter {

    private HomeView view;
    private AppDataController controller;
    /**
     * Only successful answers replace it, so after a failed page loadMore asks again for the same
     * next page; it stays null until the first success.
     */
    private CategoriesP categories;

    public HomePresenter(HomeView view) {
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    public void loadBanners() {
        controller.getBanners(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleBanners((BannerP) object);
            }

            public void handleBanners(BannerP bannerP) {
                if (checkResponse(bannerP, false)) {
                    if (bannerP.isErrorNone()) {
                        view.onBannerLoaded(bannerP);
                    } else {
                        view.requestDataFail(bannerP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void loadBrands() {
        // Passes no page, like loadCategories does, so only the first page of brands is shown.
        controller.getBrands(null, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleBrands((BrandsP) object);
            }

            public void handleBrands(BrandsP brandsP) {
                if (checkResponse(brandsP, false)) {
                    if (brandsP.isErrorNone()) {
                        view.onHotBrandsLoaded(brandsP.getBrands());
                    } else {
                        view.requestDataFail(brandsP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    /**
     * First page of categories; it replaces the rows shown.
     */
    public void loadCategories() {
        requestCategories(null);
    }

    /**
     * The page after the last good one; on the last page only the loading state ends.
     */
    public void loadMore() {
        // Example: current_page 2 of total_page 3 requests page 3. At 3 of 3, or before any page
        // has arrived, only requestDataFinish runs, so the view's load-more indicator stops.
        if (categories != null && categories.getCurrent_page() < categories.getTotal_page()) {
            requestCategories(categories);
        } else {
            view.requestDataFinish();
        }
    }

    private void requestCategories(final CategoriesP last) {
        controller.getCategoryProducts(last, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleCategories((CategoriesP) object);
            }

            public void handleCategories(CategoriesP categoriesP) {
                if (checkResponse(categoriesP, false)) {
                    if (categoriesP.isErrorNone()) {
                        categories = categoriesP;
                        // last == null marks a first-page request, telling the view to replace its
                        // rows rather than append.
                        view.onCategoriesLoaded(last == null, categoriesP.getCategories());
                    } else {
                        view.requestDataFail(categoriesP.getError_reason());
                    }
                }
                // Runs whatever checkResponse decides, so the loading state ends on accepted,
                // failed and rejected answers alike.
                view.requestDataFinish();
            }
        });
    }
}
