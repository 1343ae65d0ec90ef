/*
 * Order navigation callbacks delivering the user summary, the OrderNavP response, and a tab index
 * as an int.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.OrderNavP;
import com.app.model.protocol.UserSimpleP;

public interface OrderNavView extends BaseView {
    public void onUserLoaded(UserSimpleP userSimpleP);

    public void onOrderNavLoaded(OrderNavP p);

    public void onNavIndex(int tab);
}
