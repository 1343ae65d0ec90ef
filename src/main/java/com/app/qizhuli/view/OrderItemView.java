package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.bean.OrderIndexB;

/**
 * One order's index data, delivered with its long item key.
 */
public interface OrderItemView extends BaseView {
    public void onOrderItemLoaded(long item, OrderIndexB orderIndex);
}
