/*
 * Paged merchant type callbacks: a refresh signal with no data and the MerchantTypeP response.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.MerchantTypeP;

public interface MerchantTypeView extends PagedView {
    public void onMerchantTypeRefresh();

    public void onMerchantTypeLoaded(MerchantTypeP merchantTypeP);
}
