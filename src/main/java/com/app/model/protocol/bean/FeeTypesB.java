/*
 * A label and an int index, both read-only; the text is null and the index is 0 when unset.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A balance change type: its label and the index sent as fee_type.
 */
public class FeeTypesB extends Form {
    private String text;
    private int index;

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }
}
