/*
 * Paged callbacks for a user's merchants: merchant lists with a refresh flag, and the user summary
 * delivered separately.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.MerchantsB;

import java.util.List;

public interface UserMerchantsView extends PagedView {

    public void onMerchantsLoaded(boolean refresh, List<MerchantsB> merchants);

    public void onUserLoaded(UserSimpleP userSimpleP);
}
