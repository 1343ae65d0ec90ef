/*
 * Exposes an order confirmation answer through getters only, so nothing in the client can change
 * it once it is filled. Lists and objects that were never set read as null, and numbers read as 0.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.ConfirmOderB;
import com.app.model.protocol.bean.ProductPackageB;

import java.util.List;

/**
 * An order confirmation: products (cart, single product) or product_list (package), the
 * default address and the totals; product_package in the package detail.
 */
public class ConfirmOderP extends BaseProtocol {
    private List<ConfirmOderB> products;
    private List<ConfirmOderB> product_list;
    private ProductPackageB product_package;
    private int num;
    /**
     * total_amount stays a String, so this class does no money arithmetic or rounding; num and
     * total_sum are plain ints.
     */
    private int total_sum;
    private String total_amount;
    /**
     * Null when unset, so check it before reading any address field.
     */
    private AddressesInfoB user_address;

    public List<ConfirmOderB> getProducts() {
        return products;
    }

    public List<ConfirmOderB> getProduct_list() {
        return product_list;
    }

    public ProductPackageB getProduct_package() {
        return product_package;
    }

    public int getNum() {
        return num;
    }

    public int getTotal_sum() {
        return total_sum;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public AddressesInfoB getUser_address() {
        return user_address;
    }
}
