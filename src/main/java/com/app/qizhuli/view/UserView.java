package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.UserSimpleP;

/**
 * User callbacks: the updated user summary and the SMS token of a sent code.
 */
public interface UserView extends BaseView {

    public void onUserUpdated(UserSimpleP user);

    public void onVerifyCodeSent(String smsToken);
}
