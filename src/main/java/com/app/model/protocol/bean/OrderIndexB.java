/*
 * Carries one order product as it was received, read through getters; only isDefault can be
 * changed, and OrderAdapter uses it to tell its empty placeholder row from real orders.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * An order product. Times are in seconds; amount is a number, the other amounts are strings.
 * isDefault marks the client-side placeholder row.
 */
public class OrderIndexB extends Form {
    /**
     * Row id; OrderAdapter passes it to openOrderDetail when the row or its detail area is
     * clicked.
     */
    private long id;
    private long order_id;
    private long product_id;
    private int status;//20 待付款 30 待发货 40 待收货 50 已完成 60 退款
    /**
     * The text shown on a list row; OrderAdapter sets it as the row's status instead of
     * translating the status code.
     */
    private String status_text;
    private long created_at;
    private long surplus_at;
    private String receiver_name;
    private String mobile;
    private String address_detail;
    private String order_no;
    private String paid_at_text;
    private String product_icon_small;
    private String product_name;
    private String attribute_name;
    private double amount;
    private String express_amount;
    private String pay_amount;
    private int num;
    private LogisticsInfoB ship_info;
    /**
     * Starts false and changes only through setDefault. OrderAdapter checks it on the first
     * element when deciding whether a new list replaces the rows. It then gives such a row the
     * empty layout and binds nothing to it.
     */
    private boolean isDefault = false;

    public long getId() {
        return id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public long getProduct_id() {
        return product_id;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getSurplus_at() {
        return surplus_at;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPaid_at_text() {
        return paid_at_text;
    }

    public String getProduct_icon_small() {
        return product_icon_small;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getAttribute_name() {
        return attribute_name;
    }

    public double getAmount() {
        return amount;
    }

    public String getExpress_amount() {
        return express_amount;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public int getNum() {
        return num;
    }

    public LogisticsInfoB getShip_info() {
        return ship_info;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
