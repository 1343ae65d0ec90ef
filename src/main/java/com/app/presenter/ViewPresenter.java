/*
 * Wraps one BaseView as the PagedView for BasePresenter's checks, while getNavigator always
 * returns the shared AppController instance, whatever the view.
 */
package com.app.presenter;

import com.app.controller.IAppController;
import com.app.controller.navigation.AppController;
import com.app.view.BaseView;
import com.app.view.PagedView;

/**
 * A presenter bound to one view.
 */
public class ViewPresenter extends BasePresenter {
    private BaseView view;

    public ViewPresenter(BaseView view) {
        this.view = view;
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    public IAppController getNavigator() {
        return AppController.getInstance();
    }
}
