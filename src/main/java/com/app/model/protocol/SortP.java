/*
 * Holds the product sort options; getSorts returns the held list, null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.SortB;

import java.util.List;

/**
 * The product sorts.
 */
public class SortP extends BaseProtocol {
    private List<SortB> sorts;

    public List<SortB> getSorts() {
        return sorts;
    }
}
