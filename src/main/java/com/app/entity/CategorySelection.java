/*
 * One category chosen by the user. Extending Form lets it travel between screens in the "param"
 * extra. A categoryId of 0 means the whole parent category is chosen.
 */
package com.app.entity;

import com.app.model.form.Form;

/**
 * A chosen category: its parent id, its own id (0 for the whole parent) and its name.
 */
public class CategorySelection extends Form {
    private int parentId;
    /**
     * 0 means no sub-category, so getParentId alone names the choice.
     */
    private int categoryId;
    private String name;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
