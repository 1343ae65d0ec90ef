package com.app.qizhuli.view;

import com.app.view.BaseView;

/**
 * Loading-state callbacks: start, message text, empty result and error.
 */
public interface StatusView extends BaseView {
    public void onLoadStart();

    public void onMessage(String message);

    public void onEmpty();

    public void onError();
}
