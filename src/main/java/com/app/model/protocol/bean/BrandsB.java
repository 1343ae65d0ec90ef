/*
 * A brand with an id, a name and two image Strings, full and small, each null when unset; nothing
 * here picks one over the other.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A brand (category hall).
 */
public class BrandsB extends Form {
    private int id;
    private String name;
    private String image_url;
    private String image_small_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }
}
