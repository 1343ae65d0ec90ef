/*
 * Holds one page of cart products. Unlike most answers here it has a setter, and the getter and
 * the setter share the same list reference.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ShopCartsB;

import java.util.List;

/**
 * A page of the cart.
 */
public class ShopCartsP extends BaseProtocol {
    private List<ShopCartsB> products;

    public List<ShopCartsB> getProducts() {
        return products;
    }

    public void setProducts(List<ShopCartsB> products) {
        this.products = products;
    }
}
