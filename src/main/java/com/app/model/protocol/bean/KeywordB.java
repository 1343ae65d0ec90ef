/*
 * Holds a single keyword String, read-only and null when unset.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A suggested search keyword.
 */
public class KeywordB extends Form {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
