/*
 * Loads an order confirmation for one of three sources and then creates the order. The cart's
 * selection, the chosen package, or a single product with its quantity and express company are the
 * sources. All three loads share confirmCallback, and all three submits share createCallback. A
 * created order's id goes to AppController.payOrder, and the screen closes. Only the submits call
 * startRequestData, but both callbacks call requestDataFinish.
 */
package com.app.qizhuli.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.ConfirmOderP;
import com.app.model.protocol.OrderCreateP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.ConfirmOrderView;

/**
 * Loads and submits the order confirmation of the cart's selection, of the chosen package or of
 * one product. A created order goes on to its payment page and the screen closes.
 */
public class ConfirmOrderPresenter extends ViewPresenter {
    private AppDataController controller;
    private ConfirmOrderView view;

    /**
     * Shared by all three loads; it hands a good confirmation to the view and ends loading after
     * the check, whatever the outcome.
     */
    private DataCallback<ConfirmOderP> confirmCallback = new DataCallback() {
        @Override
        public void dataCallback(Object obj) {
            // The raw reply is cast to ConfirmOderP; a reply of another type would throw
            // ClassCastException.
            handleConfirm((ConfirmOderP) obj);
        }

        public void handleConfirm(ConfirmOderP confirmP) {
            if (ConfirmOrderPresenter.this.checkResponse(confirmP, false)) {
                if (confirmP.isErrorNone()) {
                    view.onOrderConfirmed(confirmP);
                } else {
                    view.requestDataFail(confirmP.getError_reason());
                }
            }
            view.requestDataFinish();
        }
    };

    private DataCallback<OrderCreateP> createCallback = new DataCallback() {
        @Override
        public void dataCallback(Object obj) {
            handleCreate((OrderCreateP) obj);
        }

        public void handleCreate(OrderCreateP createP) {
            // Loading ends before the reply is checked, so it also ends for a rejected reply.
            view.requestDataFinish();
            if (ConfirmOrderPresenter.this.checkResponse(createP, false)) {
                if (createP.isErrorNone()) {
                    // The new order id goes to AppController for payment before the screen is
                    // closed.
                    AppController.getInstance().payOrder(createP.getOrder_id());
                    view.finish();
                } else {
                    view.requestDataFail(createP.getError_reason());
                }
            }
        }
    };

    public ConfirmOrderPresenter(ConfirmOrderView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    /** The cart's selected items. */
    public void loadOrder() {
        controller.confirmCart(confirmCallback);
    }

    /** The package opened in the package details. */
    public void loadComboOrder() {
        controller.confirmPackage(confirmCallback);
    }

    /**
     * The same sku, quantity and express company must be passed again to submitSingleOrder.
     */
    public void loadSingleOrder(String skuId, int num, String expressCompanyId) {
        controller.confirmProduct(skuId, num, expressCompanyId, confirmCallback);
    }

    /** Each submit orders to userAddressId, the address the screen shows. */
    public void submitOrder(int userAddressId) {
        // Loading starts here; createCallback ends it.
        view.startRequestData();
        controller.createCartOrder(userAddressId, createCallback);
    }

    public void submitComboOrder(int userAddressId) {
        view.startRequestData();
        controller.createPackageOrder(userAddressId, createCallback);
    }

    /**
     * Creates one product's order with the same arguments as loadSingleOrder, plus the address.
     */
    public void submitSingleOrder(String skuId, int num, String expressCompanyId, int userAddressId) {
        view.startRequestData();
        controller.createOrder(skuId, num, expressCompanyId, userAddressId, createCallback);
    }
}
