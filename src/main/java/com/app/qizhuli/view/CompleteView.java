package com.app.qizhuli.view;

import com.app.view.BaseView;

/**
 * Single callback telling the view that the login succeeded.
 */
public interface CompleteView extends BaseView {

    public void onLoginSuccess();
}
