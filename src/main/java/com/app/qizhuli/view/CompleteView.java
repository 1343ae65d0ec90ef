package com.app.qizhuli.view;

import com.app.view.BaseView;

/**
 * Single callback asking the view to reset itself.
 */
public interface CompleteView extends BaseView {

    public void onReset();
}
