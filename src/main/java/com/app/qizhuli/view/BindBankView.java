/*
 * BindBankActivity answers onBindSuccess with RESULT_OK and closes itself.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;

public interface BindBankView extends BaseView {
    public void onBindSuccess();
}
