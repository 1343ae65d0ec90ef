/*
 * A mutable holder set field by field; until set, both ids are 0 and title is null, so a reader
 * cannot tell an unset id from the id 0.
 */
package com.app.param;

import com.app.model.form.Form;

/**
 * A category (first and second level ids) and its title.
 */
public class CategoryParam extends Form {
    private int firstCid;
    private int secondCid;
    private String title;

    public int getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(int firstCid) {
        this.firstCid = firstCid;
    }

    public int getSecondCid() {
        return secondCid;
    }

    public void setSecondCid(int secondCid) {
        this.secondCid = secondCid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
