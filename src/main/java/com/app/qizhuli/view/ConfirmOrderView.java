/*
 * Delivers a ConfirmOderP and exposes finish, so callers can close the implementer.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.ConfirmOderP;

public interface ConfirmOrderView extends BaseView {

    public void onOrderConfirmed(ConfirmOderP p);
    public void finish();
}
