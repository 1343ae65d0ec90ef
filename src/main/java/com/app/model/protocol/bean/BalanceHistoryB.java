/*
 * One balance change as read-only Strings. The amount keeps whatever format was sent, and the time
 * comes preformatted as created_at_text, with no raw timestamp kept.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One change of the balance.
 */
public class BalanceHistoryB extends Form {
    private String fee_type_text;
    private String amount;
    private String order_id;
    private String mobile;
    private String created_at_text;

    public String getFee_type_text() {
        return fee_type_text;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }
}
