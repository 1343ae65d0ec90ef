/*
 * Carries the parameters of one product search: keyword, two category levels, brand, discount
 * level, sorting choice and paging, each stored and returned without checks.
 */
package com.app.model.protocol.bean;

public class ProductSearchB {
    /**
     * keyword and sorting start as empty strings rather than null, so a fresh instance returns
     * empty text unless a setter stores null.
     */
    private String keyword = "";
    /**
     * The int filters and paging fields are 0 when never set; nothing here supplies a first page
     * or a page size.
     */
    private int first_cid;
    private int second_cid;
    private int brand_id;
    private int discount_level;
    private String sorting = "";
    private int sort_type;
    private int page;
    private int per_page;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getFirst_cid() {
        return first_cid;
    }

    public void setFirst_cid(int first_cid) {
        this.first_cid = first_cid;
    }

    public int getSecond_cid() {
        return second_cid;
    }

    public void setSecond_cid(int second_cid) {
        this.second_cid = second_cid;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getDiscount_level() {
        return discount_level;
    }

    public void setDiscount_level(int discount_level) {
        this.discount_level = discount_level;
    }

    public String getSorting() {
        return sorting;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public int getSort_type() {
        return sort_type;
    }

    public void setSort_type(int sort_type) {
        this.sort_type = sort_type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }
}
