/*
 * Merchant detail callbacks: a refresh signal with no data and the MerchantDetailP response.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.MerchantDetailP;

public interface MerchantDetailView extends BaseView {
    public void onMerchantRefresh();

    public void onMerchantDetail(MerchantDetailP p);
}
