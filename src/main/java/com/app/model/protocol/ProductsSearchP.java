/*
 * Holds one page of products; getProducts returns the held list, null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ProductB;

import java.util.List;

/**
 * A page of products.
 */
public class ProductsSearchP extends BaseProtocol {
    private List<ProductB> products;

    public List<ProductB> getProducts() {
        return products;
    }
}
