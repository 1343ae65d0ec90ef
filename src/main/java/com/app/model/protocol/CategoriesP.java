/*
 * Holds the home page categories, each carrying some of its products; getCategories returns the
 * held list, null when unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CategoriesB;

import java.util.List;

/**
 * A page of home page categories with their products.
 */
public class CategoriesP extends BaseProtocol {
    private List<CategoriesB> categories;

    public List<CategoriesB> getCategories() {
        return categories;
    }
}
