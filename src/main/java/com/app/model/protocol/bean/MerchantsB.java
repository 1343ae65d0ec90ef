/*
 * One merchant account, used both as a list entry read back from the server and as the form that
 * creates one. The form part has setters for login, contact, level, address, spending, business
 * categories and hours. id, member_expire_text, created_at_text and merchant_auth_text are
 * read-only. register_auth can only be written from outside and is read through isOpen instead of
 * a getter.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * A merchant account opened by the user; also the form of a new merchant (create_member).
 * register_auth: 1 = admin authority open.
 */
public class MerchantsB extends Form {
    private int id;
    private String login_name;
    private String password;
    private String mobile;
    private String merchant_name;
    private String leader_name;
    /**
     * Reads 0 until setMember_level is called, a value outside the four listed.
     */
    private int member_level;//5/10/15/20
    private String member_expire_text;
    private String created_at_text;
    private String merchant_auth_text;
    /**
     * Only 1 counts as open; it reads 0 when unset, so a new object reports closed.
     */
    private int register_auth;
    /**
     * A whole number because it is an int, so a decimal average cannot be held.
     */
    private int average_consume;
    private String province_name;
    private String city_name;
    private String address_detail;
    /**
     * Two int ids that read 0 when unset; this class stores them independently and checks nothing
     * about how they relate to each other.
     */
    private int business_first_category_id;
    private int business_second_category_id;
    /**
     * Opening hours as free Strings; no format and no start-before-end order is enforced here.
     */
    private String business_time_start;
    private String business_time_end;

    /**
     * Any value other than 1, including the 0 of an unset field, gives false.
     */
    public boolean isOpen() {
        return register_auth == 1;
    }

    public int getId() {
        return id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getLeader_name() {
        return leader_name;
    }

    public void setLeader_name(String leader_name) {
        this.leader_name = leader_name;
    }

    public int getMember_level() {
        return member_level;
    }

    public void setMember_level(int member_level) {
        this.member_level = member_level;
    }

    public String getMember_expire_text() {
        return member_expire_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public String getMerchant_auth_text() {
        return merchant_auth_text;
    }

    /**
     * The only way to change register_auth; there is no getter, so the value is read through
     * isOpen.
     */
    public void setRegister_auth(int register_auth) {
        this.register_auth = register_auth;
    }

    public int getAverage_consume() {
        return average_consume;
    }

    public void setAverage_consume(int average_consume) {
        this.average_consume = average_consume;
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

    /**
     * Writes city_name, the same field that getCity_name reads.
     */
    public void setCity_mame(String city_name) {
        this.city_name = city_name;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public int getBusiness_first_category_id() {
        return business_first_category_id;
    }

    public void setBusiness_first_category_id(int business_first_category_id) {
        this.business_first_category_id = business_first_category_id;
    }

    public int getBusiness_second_category_id() {
        return business_second_category_id;
    }

    public void setBusiness_second_category_id(int business_second_category_id) {
        this.business_second_category_id = business_second_category_id;
    }

    public String getBusiness_time_start() {
        return business_time_start;
    }

    public void setBusiness_time_start(String business_time_start) {
        this.business_time_start = business_time_start;
    }

    public String getBusiness_time_end() {
        return business_time_end;
    }

    public void setBusiness_time_end(String business_time_end) {
        this.business_time_end = business_time_end;
    }
}
