/*
 * Describes a package read only through getters; its amount stays a string while its id is an int.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

/**
 * A product package (set meal) and, in a confirmation, its products.
 */
public class ProductPackageB extends Form {
    private int id;
    private String name;
    private String image_url;
    private String amount;
    /**
     * getProducts hands out this list itself, so a caller's change to it changes the package.
     */
    private List<ConfirmOderB> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAmount() {
        return amount;
    }

    public List<ConfirmOderB> getProducts() {
        return products;
    }
}
