/*
 * Holds one triple of SKU id, express company id and quantity, filled either all at once through
 * the three-argument constructor or field by field through setters.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

public class SkuCollectsB extends Form {
    private String sku_id;
    private String express_company_id;
    private int num;
    public SkuCollectsB(String sku_id, String express_company_id, int num) {
        this.sku_id = sku_id;
        this.express_company_id = express_company_id;
        this.num = num;
    }

    /**
     * Leaves both ids null and num at 0 until setters run.
     */
    public SkuCollectsB() {
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getExpress_company_id() {
        return express_company_id;
    }

    public void setExpress_company_id(String express_company_id) {
        this.express_company_id = express_company_id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
