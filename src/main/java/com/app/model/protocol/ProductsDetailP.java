/*
 * Holds a single ProductB, read-only and null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ProductB;

/**
 * A product with its skus.
 */
public class ProductsDetailP extends BaseProtocol {
    private ProductB product;

    public ProductB getProduct() {
        return product;
    }
}
