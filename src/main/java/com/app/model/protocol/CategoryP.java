/*
 * Holds the top level of the category tree, each entry bringing its own sub categories; the list
 * is returned as held, null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CategoryB;

import java.util.List;

/**
 * The product categories.
 */
public class CategoryP extends BaseProtocol {
    private List<CategoryB> categories;

    public List<CategoryB> getCategories() {
        return categories;
    }
}
