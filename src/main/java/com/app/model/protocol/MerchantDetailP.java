/*
 * Serves both directions for the company certification. The company fields have setters, so the
 * same object can be filled and sent. merchant_auth and merchant_auth_text have only getters and
 * are read from the answer, which gives the auth state both as a number and as matching text.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * The user's company certification; also the form that updates it.
 * merchant_auth: 1 certified, 3 under review.
 */
public class MerchantDetailP extends BaseProtocol {
    private String merchant_name;
    private String leader_name;
    private String business_entity;
    private String company_name;
    private String company_institution_code;
    /**
     * The setter stores the given list itself, not a copy, so later changes to that list show
     * through this object.
     */
    private List<String> attachment_images;
    /**
     * Reads 0 when unset, which is outside the two documented states.
     */
    private int merchant_auth;
    private String merchant_auth_text;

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

    public String getBusiness_entity() {
        return business_entity;
    }

    public void setBusiness_entity(String business_entity) {
        this.business_entity = business_entity;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_institution_code() {
        return company_institution_code;
    }

    public void setCompany_institution_code(String company_institution_code) {
        this.company_institution_code = company_institution_code;
    }

    public List<String> getAttachment_images() {
        return attachment_images;
    }

    public void setAttachment_images(List<String> attachment_images) {
        this.attachment_images = attachment_images;
    }

    public int getMerchant_auth() {
        return merchant_auth;
    }

    public String getMerchant_auth_text() {
        return merchant_auth_text;
    }
}
