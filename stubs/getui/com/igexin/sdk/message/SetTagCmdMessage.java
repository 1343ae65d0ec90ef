// Stand-in for the Getui push SDK's SetTagCmdMessage (com.igexin.sdk.message): the result of setting tags (action 10009).
package com.igexin.sdk.message;

/** Result of a set-tag request: its serial number and result code ("0" = done). */
public class SetTagCmdMessage extends GTCmdMessage {
    private static final int ACTION = 10009;

    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(ACTION);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
