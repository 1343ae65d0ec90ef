/*
 * A name and value pair. The value is protected, so Header can change it; the name never changes
 * after construction.
 */
package com.app.model.net;

/**
 * One request parameter.
 */
public class NameValuePair {
    private String name;
    protected String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
