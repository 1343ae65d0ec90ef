/*
 * Paged product search callbacks: the sort options, the ProductsSearchP result, a changed
 * FilterParam, and keyword lists with a refresh flag. Each arrives through its own method.
 */
package com.app.qizhuli.view;

import com.app.param.FilterParam;
import com.app.view.PagedView;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.bean.KeywordB;
import com.app.model.protocol.bean.SortB;

import java.util.List;

public interface ProductSearchView extends PagedView{

    public void onSortsLoaded(List<SortB> sorts);

    public void onProductsLoaded(ProductsSearchP p);

    public void onFilterChanged(FilterParam filter);

    public void onKeywordsLoaded(boolean refresh, List<KeywordB> keywordBs);
}
