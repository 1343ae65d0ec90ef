/*
 * View contract for a screen that receives category lists and paged product search results from
 * its presenter.
 */
package com.app.qizhuli.category.contract;

import com.app.view.BaseView;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.bean.CategoryB;

import java.util.List;

public interface CategoryContentView extends BaseView {

    void showCategories(List<CategoryB> categories);

    void showProducts(ProductsSearchP productsSearchP);
}
