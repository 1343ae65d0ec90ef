/*
 * Single callback delivering a WithdrawHistoriesP response holding the withdrawal history.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.WithdrawHistoriesP;

public interface WithdrawHistoryView extends BaseView {

    public void onWithdrawHistoriesLoaded(WithdrawHistoriesP p);
}
