/*
 * Holds the new order's id as text, null when unset.
 */
package com.app.model.protocol;

/**
 * Answer of creating an order: the id of the order to pay.
 */
public class OrderCreateP extends BaseProtocol {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
