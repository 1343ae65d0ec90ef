package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.ShopCartsP;

/**
 * Cart callbacks: amount totals, a refresh signal, the submitted selection and the loaded cart.
 */
public interface ShopCartView extends BaseView {
    public void onCartAmount(AmountDetailP p);
    public void onCartRefresh();
    public void onSelectionSubmitted();
    public void onCartLoaded(ShopCartsP p);
}
