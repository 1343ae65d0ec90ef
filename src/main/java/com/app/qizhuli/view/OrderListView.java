package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.OrderIndexP;

/**
 * Order list: an empty-list signal and the loaded order index.
 */
public interface OrderListView extends BaseView {

    public void onOrdersEmpty();

    public void onOrderIndexLoaded(OrderIndexP orderIndexB);
}
