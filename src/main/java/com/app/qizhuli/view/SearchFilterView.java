/*
 * Search filter callbacks delivering the available filters and the package meal search response,
 * each separately.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.FiltersP;
import com.app.model.protocol.PackageMealSearchP;

public interface SearchFilterView extends BaseView {

    public void onFiltersLoaded(FiltersP p);
    public void onPackageSearchLoaded(PackageMealSearchP p);
}
