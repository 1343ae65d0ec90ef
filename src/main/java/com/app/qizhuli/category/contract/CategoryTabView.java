/*
 * View contract that only receives the category list its presenter loads, for tab display.
 */
package com.app.qizhuli.category.contract;

import com.app.view.BaseView;
import com.app.model.protocol.bean.CategoryB;

import java.util.List;

public interface CategoryTabView extends BaseView {

    void showCategories(List<CategoryB> categories);
}
