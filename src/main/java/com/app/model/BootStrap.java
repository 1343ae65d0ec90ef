/*
 * Holds the app's service and contact details: company name, service phone, weixin names and
 * numbers, cooperation contacts, official website, avatar addresses and a client address. It is a
 * plain bean in which each field has one getter and one setter. These read or write the field
 * directly, with no checks or conversion. QiRuntimeData keeps one instance through setBootStrap
 * and getBootStrap for other code to read.
 */
package com.app.model;

import com.app.model.protocol.BaseProtocol;

/**
 * Extending BaseProtocol gives it whatever shared fields that base declares, in addition to these.
 */
public class BootStrap extends BaseProtocol{
    /**
     * Field names keep their underscores, and the getters and setters mirror them exactly, such as
     * getCompany_name, so renaming a field means renaming its pair too.
     */
    private String name;
    private String company_name;
    private String service_phone;
    private String weixin_name;
    private String cooperation_weixin;
    private String cooperation_email;
    private String cooperation_phone_number;
    private String official_website;
    private String avatar_url;
    private String avatar_small_url;
    /**
     * Typed Object, unlike the String fields, so the value's shape is left open and any reader
     * must check its type before casting.
     */
    private Object weixin_limit_qrcode;
    private String weixin_no;
    private String client_url;

    /**
     * Like every String getter here, returns null until its setter has run, as no field has an
     * initial value.
     */
    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }

    public String getCooperation_weixin() {
        return cooperation_weixin;
    }

    public void setCooperation_weixin(String cooperation_weixin) {
        this.cooperation_weixin = cooperation_weixin;
    }

    public String getCooperation_email() {
        return cooperation_email;
    }

    public void setCooperation_email(String cooperation_email) {
        this.cooperation_email = cooperation_email;
    }

    public String getCooperation_phone_number() {
        return cooperation_phone_number;
    }

    public void setCooperation_phone_number(String cooperation_phone_number) {
        this.cooperation_phone_number = cooperation_phone_number;
    }

    public String getOfficial_website() {
        return official_website;
    }

    public void setOfficial_website(String official_website) {
        this.official_website = official_website;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }

    public Object getWeixin_limit_qrcode() {
        return weixin_limit_qrcode;
    }

    public void setWeixin_limit_qrcode(Object weixin_limit_qrcode) {
        this.weixin_limit_qrcode = weixin_limit_qrcode;
    }

    public String getWeixin_no() {
        return weixin_no;
    }

    public void setWeixin_no(String weixin_no) {
        this.weixin_no = weixin_no;
    }
}
