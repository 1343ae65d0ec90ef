/*
 * Parsed answer with one page of balance changes. The page numbers come from BaseProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BalanceHistoryB;

import java.util.List;

/**
 * A page of balance changes.
 */
public class BalanceHistoriesP extends BaseProtocol {
    private List<BalanceHistoryB> balance_change_histories;

    public List<BalanceHistoryB> getBalance_change_histories() {
        return balance_change_histories;
    }
}
