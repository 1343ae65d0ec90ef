/*
 * Paged callback delivering a list of brands together with a refresh flag.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.bean.BrandsB;

import java.util.List;

public interface BrandListView extends PagedView {

    public void onBrandsLoaded(boolean refresh, List<BrandsB> brands);
}
