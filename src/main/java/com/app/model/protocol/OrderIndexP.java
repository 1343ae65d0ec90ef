/*
 * Holds one page of order products; getOrder_products returns the held list, null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.OrderIndexB;

import java.util.List;

/**
 * A page of order products.
 */
public class OrderIndexP extends BaseProtocol {
    private List<OrderIndexB> order_products;

    public List<OrderIndexB> getOrder_products() {
        return order_products;
    }
}
