/*
 * Represents one shopping-cart line: quantity, SKU, product details, price strings, stock, a
 * validity flag, the chosen and available express companies, and a checked flag. Value equality
 * covers seventeen fields and leaves out express_companies and checked, with hashCode built from
 * the same seventeen, so two lines match when their cart data agree even if their checked state or
 * courier list differ.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;
import java.util.Objects;

public class ShopCartsB extends Form {
    private String id;
    private int num;
    private String sku_id;
    /**
     * Here the SKU is a single string, unlike the list of SKU objects that ProductB holds.
     */
    private String product_sku;
    private int product_id;
    private String product_name;
    private String product_image_url;
    private String amount;//零售价
    private String gold_member_amount;//金卡会员价
    private String standard_member_amount;//标准会员价
    private int start_order_num; //开始数量
    private int multiple_num;
    private String total_amount;
    private int stock;
    /**
     * Follows the boolean is-prefix getter convention, which is why its getter is named
     * isIs_valid.
     */
    private boolean is_valid;
    private String express_company_id;
    private String current_express_company_name;
    /**
     * Not part of equals or hashCode, so replacing the courier list leaves equality and the hash
     * unchanged.
     */
    private List<ExpressCompaniesB> express_companies;
    /**
     * Starts unchecked and is excluded from equals and hashCode, so toggling it keeps a line's
     * hash and the line stays findable in a hash-based set or map.
     */
    private boolean checked=false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShopCartsB that = (ShopCartsB) o;
        // Primitives are compared with == and the strings with Objects.equals, so two nulls count
        // as equal; for example, two lines that both lack an express_company_id can still match.
        return num == that.num &&
                product_id == that.product_id &&
                start_order_num == that.start_order_num &&
                multiple_num == that.multiple_num &&
                stock == that.stock &&
                is_valid == that.is_valid &&
                Objects.equals(id, that.id) &&
                Objects.equals(sku_id, that.sku_id) &&
                Objects.equals(product_sku, that.product_sku) &&
                Objects.equals(product_name, that.product_name) &&
                Objects.equals(product_image_url, that.product_image_url) &&
                Objects.equals(amount, that.amount) &&
                Objects.equals(gold_member_amount, that.gold_member_amount) &&
                Objects.equals(standard_member_amount, that.standard_member_amount) &&
                Objects.equals(total_amount, that.total_amount) &&
                Objects.equals(express_company_id, that.express_company_id) &&
                Objects.equals(current_express_company_name, that.current_express_company_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, num, sku_id, product_sku, product_id, product_name, product_image_url, amount, gold_member_amount, standard_member_amount, start_order_num, multiple_num, total_amount, stock, is_valid, express_company_id, current_express_company_name);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGold_member_amount() {
        return gold_member_amount;
    }

    public void setGold_member_amount(String gold_member_amount) {
        this.gold_member_amount = gold_member_amount;
    }

    public String getStandard_member_amount() {
        return standard_member_amount;
    }

    public void setStandard_member_amount(String standard_member_amount) {
        this.standard_member_amount = standard_member_amount;
    }

    public int getStart_order_num() {
        return start_order_num;
    }

    public void setStart_order_num(int start_order_num) {
        this.start_order_num = start_order_num;
    }

    public int getMultiple_num() {
        return multiple_num;
    }

    public void setMultiple_num(int multiple_num) {
        this.multiple_num = multiple_num;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public String getExpress_company_id() {
        return express_company_id;
    }

    public void setExpress_company_id(String express_company_id) {
        this.express_company_id = express_company_id;
    }

    public String getCurrent_express_company_name() {
        return current_express_company_name;
    }

    public void setCurrent_express_company_name(String current_express_company_name) {
        this.current_express_company_name = current_express_company_name;
    }

    public List<ExpressCompaniesB> getExpress_companies() {
        return express_companies;
    }

    public void setExpress_companies(List<ExpressCompaniesB> express_companies) {
        this.express_companies = express_companies;
    }
}
