/*
 * Carries one page of withdrawal requests, which callers read through the single getter below.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.WithdrawHistoryB;

import java.util.List;

/**
 * A page of withdrawal requests.
 */
public class WithdrawHistoriesP extends BaseProtocol {
    private List<WithdrawHistoryB> withdraw_histories;

    /**
     * Returns the stored list itself rather than a copy, so callers' changes alter this object.
     */
    public List<WithdrawHistoryB> getWithdraw_histories() {
        return withdraw_histories;
    }
}
