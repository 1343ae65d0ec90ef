package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.ShopCartsP;

/**
 * Cart callbacks: amount totals, a refresh signal, an empty cart and the loaded cart.
 */
public interface ShopCartView extends BaseView {
    public void onCartAmount(AmountDetailP p);
    public void onCartRefresh();
    public void onCartEmpty();
    public void onCartLoaded(ShopCartsP p);
}
