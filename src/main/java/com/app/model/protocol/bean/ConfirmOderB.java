/*
 * One product line of an order confirmation, and everything in it is read-only. It carries two
 * pairs of similar fields, name/product_name and image_url/product_image_url. It also carries
 * several price Strings: the base amount, the gold, standard and member amounts, shipping and the
 * line subtotal.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

/**
 * A product line of an order confirmation. product_sku is the sku text here, not a list as in
 * ProductB. selectSku is client state that nothing sets, so it stays null.
 */
public class ConfirmOderB extends Form {
    private int id;
    private int product_id;
    private String name;
    private String product_name;
    private String image_url;
    private String product_image_url;
    /**
     * Prices stay Strings, so no arithmetic or rounding happens here; this class never computes
     * sub_total_amount from num and a price.
     */
    private String amount;
    private String gold_member_amount;
    private String standard_member_amount;
    private String member_amount;
    private String express_amount;
    private String sub_total_amount;
    /**
     * Quantity of this line; it reads 0 when unset.
     */
    private int num;
    private String product_sku;
    /**
     * express_company_name is a single name, while express_companies is a list of id-and-name
     * choices.
     */
    private String express_company_name;
    private List<ExpressCompaniesBean> express_companies;
    private ProductSkuB selectSku = null;

    public int getId() {
        return id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public String getAmount() {
        return amount;
    }

    public String getGold_member_amount() {
        return gold_member_amount;
    }

    public String getStandard_member_amount() {
        return standard_member_amount;
    }

    public String getMember_amount() {
        return member_amount;
    }

    public String getExpress_amount() {
        return express_amount;
    }

    public String getSub_total_amount() {
        return sub_total_amount;
    }

    public int getNum() {
        return num;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public String getExpress_company_name() {
        return express_company_name;
    }

    public List<ExpressCompaniesBean> getExpress_companies() {
        return express_companies;
    }

    public ProductSkuB getSelectSku() {
        return selectSku;
    }

    /**
     * An express company choice with an int id, unlike ExpressCompaniesB, whose id is a String;
     * the two types are not interchangeable.
     */
    public static class ExpressCompaniesBean extends Form {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
