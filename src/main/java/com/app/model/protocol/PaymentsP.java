/*
 * Holds two strings from the payment answer, both null when unset; pay_info stays an unparsed
 * String in this class.
 */
package com.app.model.protocol;

/**
 * Answer of a payment request: the page that shows the result, and what the payment SDK is given
 * (Alipay's order string, WeChat Pay's PayReq fields as JSON).
 */
public class PaymentsP extends BaseProtocol {
    private String result_url;
    private String pay_info;

    public String getResult_url() {
        return result_url;
    }

    public String getPay_info() {
        return pay_info;
    }
}
