/*
 * Single callback delivering a ConfirmOderP response to the view.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.ConfirmOderP;

public interface ConfirmOrderSubmitView extends BaseView{

    public void onConfirmSubmitted(ConfirmOderP p);
}
