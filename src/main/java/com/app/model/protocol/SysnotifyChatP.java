/*
 * Holds one page of system messages as SysNotifyChatB; the list is returned as held, null when
 * unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.SysNotifyChatB;

import java.util.List;

/**
 * A page of system messages.
 */
public class SysnotifyChatP extends BaseProtocol {
    private List<SysNotifyChatB> messages;

    public List<SysNotifyChatB> getMessages() {
        return messages;
    }
}
