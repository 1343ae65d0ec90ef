package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.UserSimpleP;

/**
 * User callbacks: the updated user summary and a raw message string.
 */
public interface UserView extends BaseView {

    public void onUserUpdated(UserSimpleP user);

    public void onMessageReceived(String data);
}
