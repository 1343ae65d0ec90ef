/*
 * Holds one order product along with the server's clock reading; now_at is a long and reads 0 when
 * unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.OrderIndexB;

/**
 * An order product with the server time (seconds).
 */
public class OrderSingleDetailsP extends BaseProtocol {
    private long now_at;
    private OrderIndexB order_product;

    public long getNow_at() {
        return now_at;
    }

    public OrderIndexB getOrder_product() {
        return order_product;
    }
}
