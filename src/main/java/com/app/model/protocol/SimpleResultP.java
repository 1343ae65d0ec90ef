package com.app.model.protocol;

/**
 * The user's QR code.
 */
public class SimpleResultP extends BaseProtocol {
    private String qrcode;

    public String getQrcode() {
        return qrcode;
    }
}
