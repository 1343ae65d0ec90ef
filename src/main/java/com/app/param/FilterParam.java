/*
 * One mutable holder shared by several screens, each reading only the fields it needs. Unset ints
 * stay 0 and unset objects stay null, so a screen cannot tell an unset brand, category, id or
 * status from the value 0.
 */
package com.app.param;

import com.app.model.form.Form;
import com.app.model.protocol.OrderNavP;

/**
 * What a list or detail screen is opened with: a tab, a brand, keyword or category, an id, an
 * order status.
 */
public class FilterParam extends Form {
    private int tabIndex;
    private int brandId;
    private String keyword;
    private int firstCid;
    private int secondCid;
    private long id;
    private int status;
    /**
     * An order navigation answer carried to the opened screen; null unless setOrderNav is called.
     */
    private OrderNavP orderNav;

    public FilterParam() {
    }

    /**
     * Sets only status; new FilterParam(3) leaves the tab, the ids and the keyword at 0 or null.
     */
    public FilterParam(int status) {
        this.status = status;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Writes tabIndex, which is read back through getTabIndex; the setter and the getter differ in
     * name only.
     */
    public void setCurrentTab(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getFirstCid() {
        return firstCid;
    }

    public void setFirstCid(int firstCid) {
        this.firstCid = firstCid;
    }

    public int getSecondCid() {
        return secondCid;
    }

    public void setSecondCid(int secondCid) {
        this.secondCid = secondCid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public OrderNavP getOrderNav() {
        return orderNav;
    }

    public void setOrderNav(OrderNavP orderNav) {
        this.orderNav = orderNav;
    }
}
