/*
 * Paged callback delivering a SysnotifyChatP together with a refresh flag.
 */
package com.app.qizhuli.view;

import com.app.view.PagedView;
import com.app.model.protocol.SysnotifyChatP;

public interface ChatView extends PagedView {
    public void onChatNotify(boolean refresh, SysnotifyChatP chatP);
}
