/*
 * Only text can be changed after creation; name has no setter, so the key that is sent stays as
 * received.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A sort option: text is the label, name the key sent as sorting.
 */
public class SortB extends Form {
    private String text;
    private String name;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }
}
