/*
 * Holds an int id fixed at construction; it has no setter.
 */
package com.app.param;

import com.app.model.form.Form;

/**
 * The id of what a screen shows.
 */
public class OrderParam extends Form {
    private int id;

    public OrderParam(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
