/*
 * Holds the unread count, which reads 0 when unset, and the newest message, which reads null when
 * unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.SysNotifyChatB;

/**
 * Unread message count and the last message.
 */
public class UnReadP extends BaseProtocol {
    private int unread_num;
    private SysNotifyChatB last_message;

    public int getUnread_num() {
        return unread_num;
    }

    public SysNotifyChatB getLast_message() {
        return last_message;
    }
}
