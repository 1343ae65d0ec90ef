/*
 * Holds one page of merchant accounts the user opened; getMerchants returns the held list, null
 * when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.MerchantsB;

import java.util.List;

/**
 * A page of the merchants opened by the user.
 */
public class MerchantsP extends BaseProtocol {
    private List<MerchantsB> merchants;

    public List<MerchantsB> getMerchants() {
        return merchants;
    }
}
