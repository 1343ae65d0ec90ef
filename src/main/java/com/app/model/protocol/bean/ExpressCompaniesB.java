/*
 * An express company with a String id, a name and a states value that the client changes to mark a
 * choice; every field has a setter.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * An express company offered for a sku. states is client state: 0 normal, 1 selected, 2 disabled.
 */
public class ExpressCompaniesB extends Form {
    private String id;
    private String name;
    /**
     * Reads 0 when unset, so a new object starts in the normal state.
     */
    private int states;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
