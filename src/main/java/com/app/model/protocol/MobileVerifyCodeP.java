/*
 * Holds the SMS token from the send-code answer; it is null when unset.
 */
package com.app.model.protocol;

/**
 * Answer of sending an SMS code: the token to send back with the code.
 */
public class MobileVerifyCodeP extends BaseProtocol {
    private String sms_token;

    public String getSms_token() {
        return sms_token;
    }
}
