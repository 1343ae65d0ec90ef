/*
 * Parsed totals. The amounts are kept as the strings the server sends, so format or convert them
 * before doing any arithmetic on them.
 */
package com.app.model.protocol;

/**
 * Totals of a list of skus with their express companies and quantities.
 */
public class AmountDetailP extends BaseProtocol {
    /**
     * Filled by Gson from the key of the same name, so do not rename it.
     */
    private String total_amount;
    private String total_express_amount;
    private String total_member_amount;

    public String getTotal_amount() {
        return total_amount;
    }

    public String getTotal_express_amount() {
        return total_express_amount;
    }

    public String getTotal_member_amount() {
        return total_member_amount;
    }
}
