/*
 * Unlike the other beans here, it does not extend Form, and every field has both a getter and a
 * setter, so one instance is filled field by field before a request.
 */
package com.app.model.protocol.bean;

/**
 * Form of register, forget password and reset password requests.
 */
public class RegisterB {
    /**
     * Each string starts null until its setter is called, so a request built before the form is
     * filled carries nulls.
     */
    private String mobile;
    private String auth_code;
    private String password;
    private String verify_password;
    private String sms_token;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerify_password() {
        return verify_password;
    }

    public void setVerify_password(String verify_password) {
        this.verify_password = verify_password;
    }

    public String getSms_token() {
        return sms_token;
    }

    public void setSms_token(String sms_token) {
        this.sms_token = sms_token;
    }
}
