/*
 * A home page category holding a slice of its products as ProductB; products reads as null when
 * unset and is returned as held.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

/**
 * A category of the home page with some of its products.
 */
public class CategoriesB extends Form {
    private int id;
    private String name;
    private List<ProductB> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProductB> getProducts() {
        return products;
    }
}
