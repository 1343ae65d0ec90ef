/*
 * Setters cover page, per_page, type and product_package_category_id, while product_packages has
 * only a getter. One object therefore serves both as the request to send and as the answer read
 * back. All four request ints stay at 0 until they are set.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ProductPackageB;

import java.util.List;

/**
 * Request and answer of the product package list: the filter and page to ask for, and the page
 * received.
 */
public class PackageMealSearchP extends BaseProtocol {
    private int page;
    private int per_page;
    private int type;
    private int product_package_category_id;
    /**
     * Null until an answer fills it; an object built as a request keeps it null because there is
     * no setter.
     */
    private List<ProductPackageB> product_packages;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProduct_package_category_id() {
        return product_package_category_id;
    }

    public void setProduct_package_category_id(int product_package_category_id) {
        this.product_package_category_id = product_package_category_id;
    }

    public List<ProductPackageB> getProduct_packages() {
        return product_packages;
    }
}
