/*
 * Holds three urls for one product image, read only through getters; a null or empty url handed to
 * ImageLoader shows its default image instead of loading.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One image of a product in three sizes.
 */
public class ProductImagesB extends Form {
    private String image_url;
    private String image_big_url;
    private String image_small_url;

    public String getImage_url() {
        return image_url;
    }

    public String getImage_big_url() {
        return image_big_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }
}
