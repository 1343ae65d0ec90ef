/*
 * One top-level category: id, name and its SubCategoriesB children, all read-only. The children
 * list is returned as held and is null when unset.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

/**
 * A top-level product category with its sub categories.
 */
public class CategoryB extends Form {
    private int id;
    private String name;
    private List<SubCategoriesB> sub_categories;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategoriesB> getSub_categories() {
        return sub_categories;
    }
}
