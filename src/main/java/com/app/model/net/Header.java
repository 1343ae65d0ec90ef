/*
 * A request header whose value can be changed in place through setValue, while its name stays
 * fixed.
 */
package com.app.model.net;

/**
 * One HTTP header sent with every request.
 */
public class Header extends NameValuePair {

    public Header(String name, String value) {
        super(name, value);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
