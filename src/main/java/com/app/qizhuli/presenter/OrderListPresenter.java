/*
 * Loads pages of orders filtered by a status value for an order list view. refresh requests with
 * no page state and sets the refreshing flag. loadMore clears that flag and passes the last
 * non-empty page as page state, or only ends loading once current_page reaches total_page. One
 * callback, built in the constructor, serves both paths and stores each non-empty page in
 * lastPage.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.OrderIndexP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.OrderListView;
import com.app.view.PagedView;

public class OrderListPresenter extends ViewPresenter {
    OrderListView view;
    private AppDataController controller;
    /**
     * Starts as an empty OrderIndexP so loadMore has page counters to compare before any response
     * arrives.
     */
    private OrderIndexP lastPage;
    private int status;
    private DataCallback<OrderIndexP> listCallback;
    private boolean refreshing=false;

    public OrderListPresenter(OrderListView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
        lastPage=new OrderIndexP();
        initCallback();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void initCallback() {
        // Loading starts once, when the callback is built in the constructor, not on each refresh
        // or loadMore.
        view.startRequestData();
        listCallback = new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleList((OrderIndexP) obj);
            }

            public void handleList(OrderIndexP orderIndexP) {
                if (OrderListPresenter.this.checkResponse(
                        orderIndexP, false)) {
                    if (orderIndexP.isErrorNone()) {
                        // Only a non-empty page replaces lastPage. An empty response keeps the
                        // paging state and triggers onOrdersEmpty.
                        if (orderIndexP.getOrder_products()!=null &&
                                orderIndexP.getOrder_products().size()>0){
                            lastPage=orderIndexP;
                            view.onOrderIndexLoaded(orderIndexP);
                        }else{
                            view.onOrdersEmpty();
                        }
                        // This check sits inside the isErrorNone branch, so a reason is reported
                        // only on a response that also counts as error-free.
                        if (orderIndexP != null && !TextUtils.isEmpty(
                                orderIndexP.getError_reason())) {
                            view.requestDataFail(orderIndexP.getError_reason());
                        }
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    public void refresh() {
        refreshing=true;
        controller.getOrders(status,null,listCallback);
    }
    public void loadMore(){
        // Example: current_page 4 and total_page 4 only ends loading and leaves refreshing as it
        // was; 2 of 4 clears refreshing and requests with lastPage.
        if (lastPage!=null && lastPage.getCurrent_page()>=lastPage.getTotal_page()) {
            view.requestDataFinish();
        }else{
            refreshing=false;
            controller.getOrders(status,lastPage,listCallback);
        }
    }

    /**
     * Read on every refresh and loadMore, so a new status takes effect on the next request.
     */
    public void setStatus(int status) {
        this.status=status;
    }

    /**
     * Null or empty messages are ignored.
     */
    public void showError(String error) {
        if (!TextUtils.isEmpty(error)) {
            view.requestDataFail(error);
        }
    }
}
