package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.bean.OrderIndexB;

/**
 * One order's index data, delivered with the server's current time.
 */
public interface OrderItemView extends BaseView {
    public void onOrderItemLoaded(long currentTime, OrderIndexB orderIndex);
}
