/*
 * A filter object built on the client for the balance history request. Unlike the response beans,
 * it does not extend Form, and every field has a setter.
 */
package com.app.model.protocol.bean;

/**
 * Filter of the balance history request. Strings start empty, fee_type at 0.
 */
public class BalanceSearchB {
    private String order_id = "";
    private String mobile = "";
    private int fee_type;

    public String getOrder_id() {
        return order_id;
    }

    /**
     * The setters store whatever they are given, so passing null replaces the initial value.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getFee_type() {
        return fee_type;
    }

    public void setFee_type(int fee_type) {
        this.fee_type = fee_type;
    }
}
