/*
 * Holds the order tabs, each a name paired with an int status.
 */
package com.app.model.protocol;

import com.app.model.form.Form;

import java.util.List;

/**
 * The order tabs. order_nav is read directly by callers.
 */
public class OrderNavP extends BaseProtocol {
    /**
     * Public with no getter, so callers read it directly and can also replace it.
     */
    public List<OrderNavItem> order_nav;

    public static class OrderNavItem extends Form {
        private String name;
        private int status;

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }
}
