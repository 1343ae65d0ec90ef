/*
 * Paged home screen callbacks: a banner response, a hot brand list, and category lists with a
 * refresh flag.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.BannerP;
import com.app.model.protocol.bean.BrandsB;
import com.app.model.protocol.bean.CategoriesB;

import java.util.List;

public interface HomeView extends PagedView {
    public void onBannerLoaded(BannerP banner);
    public void onHotBrandsLoaded(List<BrandsB>brandsBs);
    public void onCategoriesLoaded(boolean refresh,List<CategoriesB> categories);
}
