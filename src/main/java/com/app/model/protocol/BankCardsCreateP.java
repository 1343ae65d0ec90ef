/*
 * Fields of a new bank card. Unlike the other protocol classes it has setters, so the app can fill
 * it in before sending. Gson maps each field by its name.
 */
package com.app.model.protocol;

/**
 * Form of a new bank card.
 */
public class BankCardsCreateP extends BaseProtocol {
    private String name;
    private String account;
    private String cardholder;
    /**
     * A password field, kept as a plain string with the other card fields.
     */
    private String withdraw_password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getWithdraw_password() {
        return withdraw_password;
    }

    public void setWithdraw_password(String withdraw_password) {
        this.withdraw_password = withdraw_password;
    }
}
