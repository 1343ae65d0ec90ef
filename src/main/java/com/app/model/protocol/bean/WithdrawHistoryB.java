/*
 * Holds one withdrawal as display text only: every field, the amount and the time included, is a
 * string read through a getter, so nothing here is computed or parsed.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One withdrawal request.
 */
public class WithdrawHistoryB extends Form {
    private String amount;
    private String bank_name;
    private String account;
    private String status_text;
    private String created_at_text;

    public String getAmount() {
        return amount;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount() {
        return account;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }
}
