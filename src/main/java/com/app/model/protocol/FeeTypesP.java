/*
 * Holds the balance change types offered for filtering; getFee_types returns the held list, null
 * when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.FeeTypesB;

import java.util.List;

/**
 * The balance change types.
 */
public class FeeTypesP extends BaseProtocol {
    private List<FeeTypesB> fee_types;

    public List<FeeTypesB> getFee_types() {
        return fee_types;
    }
}
