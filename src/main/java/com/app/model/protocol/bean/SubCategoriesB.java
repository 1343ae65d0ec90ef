/*
 * Holds a second-level category read only through getters; parent_id ties it to its first-level
 * category, the same pair of ids that CategoryParam and FilterParam carry.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A second-level product category.
 */
public class SubCategoriesB extends Form {
    private int id;
    private int parent_id;
    private String name;
    private String image_small_url;

    public int getId() {
        return id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    public String getImage_small_url() {
        return image_small_url;
    }
}
