/*
 * Checkout screen callbacks: a refresh signal and an error signal, plus results delivered alone or
 * in pairs, amount with express company, express company with address list, and a single product.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.bean.ExpressCompaniesB;
import com.app.model.protocol.bean.ProductB;

public interface CheckoutView extends BaseView {
    public void onCheckoutRefresh();

    public void onAmountLoaded(AmountDetailP p);

    public void onAmountAndExpressLoaded(AmountDetailP p, ExpressCompaniesB expressCompaniesB);

    public void onExpressAndAddress(ExpressCompaniesB expressCompaniesB, AddressesInfoP addressesInfoP);

    public void onProductLoaded(ProductB p);

    public void onCheckoutError();
}
