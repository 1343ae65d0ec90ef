/*
 * Holds four plain Strings for sharing an invite, all read-only and null when unset.
 */
package com.app.model.protocol;

/**
 * The user's QR code, with the invite's title, text and link for sharing.
 */
public class SimpleResultP extends BaseProtocol {
    private String qrcode;
    private String title;
    private String content;
    private String url;

    public String getQrcode() {
        return qrcode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
