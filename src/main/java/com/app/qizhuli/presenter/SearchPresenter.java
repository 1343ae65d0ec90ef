/*
 * Drives a product search screen with three independent loads: paged search keywords, a sort list,
 * and paged product results for the search criteria held in searchBean. Keywords and products each
 * keep their last successful response page (keywords, products), and that page decides whether
 * another page may be fetched. Callers edit the criteria through getSearchBean or setSearchBean
 * and then call reloadProducts or loadMoreProducts. Every response path ends with
 * requestDataFinish on the ProductSearchView, which is also the PagedView that BasePresenter
 * receives.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.view.PagedView;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.KeywordP;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.SortP;
import com.app.model.protocol.bean.ProductSearchB;
import com.app.qizhuli.view.ProductSearchView;

public class SearchPresenter extends BasePresenter {
    private ProductSearchView view;
    private AppDataController controller;
    /**
     * Last successful keyword page. It is null after reloadKeywords, and it is passed back to the
     * controller on the next keyword request.
     */
    private KeywordP keywords;
    /**
     * Last successful product page. Its current and total page numbers drive loadMoreProducts, and
     * it stays null until the first success.
     */
    private ProductsSearchP products;

    private ProductSearchB searchBean;

    public ProductSearchB getSearchBean() {
        return searchBean;
    }

    public void setSearchBean(ProductSearchB searchBean) {
        this.searchBean = searchBean;
    }

    public ProductSearchView getView() {
        return view;
    }

    @Override
    public PagedView getPagedView() {
        return getView();
    }

    public SearchPresenter(ProductSearchView view){
        this.view = view;
        this.controller = AppDataController.getInstance();
        // The defaults are page 1 with 10 results per page. reloadProducts resets only the page,
        // so the page size and other criteria set by the caller survive a reload.
        searchBean = new ProductSearchB();
        searchBean.setPage(1);
        searchBean.setPer_page(10);
    }

    public void reloadKeywords(){
        // Dropping the held page makes the ChatUtils.isEmpty check pass, so a reload always asks
        // again regardless of how far paging had reached.
        this.keywords = null;
        requestKeywords(true);
    }

    public void loadMoreKeywords(){
        requestKeywords(false);
    }

    private void requestKeywords(final boolean reload){
        getView().startRequestData();
        // A request goes out when nothing is held yet or when more pages remain. For example, a
        // held page 2 of 5 fetches again, while page 5 of 5 shows a toast saying there is nothing
        // more and finishes.
        if (ChatUtils.isEmpty(keywords) || keywords.getCurrent_page() < keywords.getTotal_page()) {
            controller.getSearchKeywords(keywords, new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    handleKeywords((KeywordP) object);
                }

                public void handleKeywords(KeywordP keywordP) {
                    if (checkResponse(keywordP, false)) {
                        if (keywordP.isErrorNone()) {
                            // The held page is replaced only on success, so after a failure the
                            // next loadMoreKeywords works from the previous page. The reload flag
                            // is passed through to the view unchanged.
                            SearchPresenter.this.keywords = keywordP;
                            getView().onKeywordsLoaded(reload, SearchPresenter.this.keywords.getSearch_keywords());
                        } else {
                            getView().showToast(keywordP.getError_reason());
                        }
                    }
                    getView().requestDataFinish();
                }
            });
        } else {
            getView().showToast("已经没有啦~");
            getView().requestDataFinish();
        }
    }

    /**
     * Loads sorts without calling startRequestData first, yet it still ends with
     * requestDataFinish.
     */
    public void loadSorts(){
        controller.getSorts(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleSorts((SortP) object);
            }

            public void handleSorts(SortP sortP) {
                if (checkResponse(sortP, false)) {
                    if (sortP.isErrorNone()) {
                        getView().onSortsLoaded(sortP.getSorts());
                    } else {
                        getView().requestDataFail(sortP.getError_reason());
                    }
                }
                getView().requestDataFinish();
            }
        });
    }

    public void reloadProducts(){
        this.searchBean.setPage(1);
        requestProducts();
    }

    public void loadMoreProducts(){
        // The next page is requested only when a page is already held and it is not the last. For
        // example, current 2 of total 5 sets page 3. Before any success, or on the last page, only
        // requestDataFinish is called.
        if (products != null) {
            if (products.getCurrent_page() < products.getTotal_page()) {
                searchBean.setPage(products.getCurrent_page() + 1);
                requestProducts();
                return;
            }
            getView().requestDataFinish();
            return;
        }
        getView().requestDataFinish();
    }

    private void requestProducts(){
        controller.searchProducts(searchBean, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleProducts((ProductsSearchP) object);
            }

            public void handleProducts(ProductsSearchP searchP) {
                if (checkResponse(searchP, false)) {
                    if (searchP.isErrorNone()) {
                        // The last result is replaced only on success, so a failed next-page
                        // request leaves the old current page in place for a retry.
                        products = searchP;
                        getView().onProductsLoaded(SearchPresenter.this.products);
                    } else {
                        getView().requestDataFail(searchP.getError_reason());
                    }
                }
                getView().requestDataFinish();
            }
        });
    }
}
