/*
 * Balance screen callbacks delivering the fee types and the balance history responses, each
 * separately.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.BalanceHistoriesP;
import com.app.model.protocol.FeeTypesP;

public interface BalanceView extends BaseView {
    public void onFeeTypes(FeeTypesP p);

    public void onBalanceHistories(BalanceHistoriesP p);
}
