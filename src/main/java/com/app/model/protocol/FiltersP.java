/*
 * Holds two kinds of package list filter: bare integer type codes in types, and id-and-name
 * categories. Both lists are returned as held and are null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.FiltersB;

import java.util.List;

/**
 * Filters of the product package list.
 */
public class FiltersP extends BaseProtocol {
    private List<Integer> types;
    private List<FiltersB> product_package_categories;

    public List<Integer> getTypes() {
        return types;
    }

    public List<FiltersB> getProduct_package_categories() {
        return product_package_categories;
    }
}
