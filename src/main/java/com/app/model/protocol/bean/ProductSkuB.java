/*
 * Pairs a sku's server data, read through getters, with two client fields the screen sets: states
 * and selectExpress. Both member prices stay strings, and the id is a string here, though other
 * beans use numbers.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

/**
 * A sku of a product. states and selectExpress are client state.
 */
public class ProductSkuB extends Form {
    private String id;
    private String attribute;
    private String gold_member_amount;
    private String standard_member_amount;
    private int stock;
    private String sku_picture_image;
    /**
     * The companies this sku can ship with; selectExpress holds one value of the same type.
     */
    private List<ExpressCompaniesB> express_companies;
    /**
     * Starts at 0; only setStates changes it.
     */
    private int states;
    /**
     * Null until setSelectExpress is called, so readers must handle the case where nothing has
     * been chosen yet.
     */
    private ExpressCompaniesB selectExpress = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getGold_member_amount() {
        return gold_member_amount;
    }

    public String getStandard_member_amount() {
        return standard_member_amount;
    }

    public int getStock() {
        return stock;
    }

    public String getSku_picture_image() {
        return sku_picture_image;
    }

    public List<ExpressCompaniesB> getExpress_companies() {
        return express_companies;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public ExpressCompaniesB getSelectExpress() {
        return selectExpress;
    }

    public void setSelectExpress(ExpressCompaniesB selectExpress) {
        this.selectExpress = selectExpress;
    }
}
