/*
 * View contract that receives sort options and paged product search results pushed by its
 * presenter.
 */
package com.app.qizhuli.category.contract;

import com.app.view.BaseView;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.bean.SortB;

import java.util.List;

public interface SortView extends BaseView {

    void showSorts(List<SortB> sorts);

    void showProducts(ProductsSearchP productsSearchP);
}
