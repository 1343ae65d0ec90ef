/*
 * One delivery address, read back from the server and also used as a form. Most fields have
 * setters, so the same object can be edited in place, while default_status and can_change are
 * read-only. Province and city come as names, not codes.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * One delivery address of the user.
 */
public class AddressesInfoB extends Form {
    /**
     * Reads 0 when unset, so a newly built address carries id 0.
     */
    private int id;
    private String receiver_name;
    private String mobile;
    private String province_name;
    private String city_name;
    private String address_detail;
    /**
     * Any value other than 1, including the 0 of an unset field, means not the default.
     */
    private int default_status;//1 = default address
    /**
     * A boolean flag with no setter; it reads false when unset.
     */
    private boolean can_change;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public int getDefault_status() {
        return default_status;
    }

    public boolean isCan_change() {
        return can_change;
    }
}
