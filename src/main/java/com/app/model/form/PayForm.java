package com.app.model.form;

/**
 * What a payment SDK is asked to pay.
 */
public class PayForm extends Form {
    /** Show the success, fail and cancel tips. */
    public boolean showTip = true;
    /** Where the payment's SDK parameters (PaymentsP) are loaded from, used as given. */
    public String url;
}
