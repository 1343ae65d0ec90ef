/*
 * A package category for filtering, an int id and a name, both with setters, so entries can also
 * be built on the client.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A product package category of the package filter.
 */
public class FiltersB extends Form {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
