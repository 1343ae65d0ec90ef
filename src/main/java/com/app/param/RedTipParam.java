/*
 * Holds one count fixed at construction; PushController builds it from unread_num for the red-tip
 * broadcast.
 */
package com.app.param;

import com.app.model.form.Form;

/**
 * The unread count the red tip shows.
 */
public class RedTipParam extends Form {
    private int count;

    public RedTipParam(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
