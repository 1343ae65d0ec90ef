/*
 * Parsed answer with one page of the user's bank cards.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BankCardsB;

import java.util.List;

/**
 * A page of the user's bank cards.
 */
public class BankCardsP extends BaseProtocol {
    private List<BankCardsB> banks;

    public List<BankCardsB> getBanks() {
        return banks;
    }
}
