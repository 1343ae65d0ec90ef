/*
 * A banner pairs an image with a link target, both read-only Strings that are null when unset.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A home page banner: its image and the page it links to.
 */
public class BannersB extends Form {
    private String url;
    private String image_url;

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }
}
