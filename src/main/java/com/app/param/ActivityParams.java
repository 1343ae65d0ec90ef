/*
 * Each constructor sets one field: new ActivityParams(2) has null products, and new
 * ActivityParams(list) has type 0, which falls into the given-products case.
 */
package com.app.param;

import com.app.model.form.Form;
import com.app.model.protocol.bean.ProductB;

import java.util.List;

/**
 * What the order confirmation is opened with: type 1 the cart's selection, 2 a package, else the
 * given products.
 */
public class ActivityParams extends Form {
    private int type;
    private List<ProductB> products;

    public ActivityParams(int type) {
        this.type = type;
    }

    public ActivityParams(List<ProductB> products) {
        this.products = products;
    }

    public int getType() {
        return type;
    }

    public List<ProductB> getProducts() {
        return products;
    }
}
