package com.app.model.protocol;

/**
 * Answer of a payment request: the page that shows the result.
 */
public class PaymentsP extends BaseProtocol {
    private String result_url;

    public String getResult_url() {
        return result_url;
    }
}
