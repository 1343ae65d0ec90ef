/*
 * Presenters bracket each request with startRequestData and requestDataFinish and report server
 * errors through requestDataFail or showToast.
 */
package com.app.view;

/**
 * A screen that shows the state of its requests.
 */
public interface PagedView {
    void startRequestData();

    void requestDataFinish();

    void requestDataFail(String message);

    void showToast(String message);
}
