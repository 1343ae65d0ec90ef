/*
 * One bank card as sent by the server, plus one flag kept only by the client. Only is_default and
 * haved have setters, so the default mark and the flag can be changed locally while the card data
 * stays read-only.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A bank card of the user. haved is client state: true marks the "add card" row.
 */
public class BankCardsB extends Form {
    private int id;
    private String name;
    private String account;
    private String mobile;
    private int is_default;//1 = default card
    /**
     * Starts false, so every card built from an answer counts as a real card until it is set
     * otherwise.
     */
    private boolean haved = false;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public boolean isHaved() {
        return haved;
    }

    public void setHaved(boolean haved) {
        this.haved = haved;
    }
}
