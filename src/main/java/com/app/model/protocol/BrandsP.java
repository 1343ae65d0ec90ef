/*
 * Holds one page of brands; getBrands returns the held list itself, null if never filled.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BrandsB;

import java.util.List;

/**
 * A page of brands.
 */
public class BrandsP extends BaseProtocol {
    private List<BrandsB> brands;

    public List<BrandsB> getBrands() {
        return brands;
    }
}
