package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.OrderIndexP;

/**
 * Order list: a refresh signal and the loaded order index.
 */
public interface OrderListView extends BaseView {

    public void onOrderRefresh();

    public void onOrderIndexLoaded(OrderIndexP orderIndexB);
}
