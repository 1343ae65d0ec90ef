/*
 * Fetches a single order's details for an order-item view. The constructor casts the BaseView it
 * receives to OrderItemView and builds the one detail callback up front, so every loadOrder call
 * reuses it. loadOrder sends the id stored by setOrderId, so that setter must run first, or 0 is
 * sent. On success the view receives the response's now_at value and its order products.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.OrderSingleDetailsP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.OrderItemView;
import com.app.view.BaseView;

public class OrderDetailPresenter extends ViewPresenter {
    private OrderItemView view;
    private AppDataController controller;
    private DataCallback<OrderSingleDetailsP> detailCallback;

    public OrderDetailPresenter(BaseView baseView) {
        super(baseView);
        // Throws ClassCastException if the passed view does not implement OrderItemView.
        this.view = (OrderItemView) baseView;
        this.controller = AppDataController.getInstance();
        initCallback();
    }

    private void initCallback() {
        detailCallback = new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleDetail((OrderSingleDetailsP) obj);
            }

            public void handleDetail(OrderSingleDetailsP orderSingleDetailsP) {
                // A successful response delivers the order; an error reason is reported either way.
                // This handler never calls requestDataFinish.
                if (OrderDetailPresenter.this.checkResponse(
                        orderSingleDetailsP, false) &&
                        orderSingleDetailsP != null) {
                    if (orderSingleDetailsP.isErrorNone()) {
                        view.onOrderItemLoaded(orderSingleDetailsP.getNow_at(),orderSingleDetailsP.getOrder_product());
                    }
                    if (!TextUtils.isEmpty(orderSingleDetailsP.getError_reason())) {
                        view.requestDataFail(orderSingleDetailsP.getError_reason());
                    }
                }
            }
        };
    }

    /**
     * Sends no startRequestData, so no loading state is opened here.
     */
    public void loadOrder(){
        controller.getOrderDetail(orderId, detailCallback);
    }

    private int orderId;
    public void setOrderId(int orderId) {
        this.orderId=orderId;
    }
}
