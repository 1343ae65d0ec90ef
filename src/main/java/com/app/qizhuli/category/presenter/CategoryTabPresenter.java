/*
 * Loads the category list through the shared data controller and forwards it to a CategoryTabView.
 * The view is told a request started, then receives either the categories or the server's error
 * reason. A response rejected by checkResponse produces neither.
 */
package com.app.qizhuli.category.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.ViewPresenter;
import com.app.model.protocol.CategoryP;
import com.app.qizhuli.category.contract.CategoryTabView;

public class CategoryTabPresenter extends ViewPresenter {

    private AppDataController api;
    private CategoryTabView view;

    public CategoryTabPresenter(CategoryTabView view) {
        super(view);
        this.view = view;
        this.api = AppDataController.getInstance();
    }

    public void loadCategories() {
        view.startRequestData();
        // The callback casts its result to CategoryP, so a result of any other type would throw
        // ClassCastException here.
        api.getCategories(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleCategories((CategoryP) object);
            }

            public void handleCategories(CategoryP p) {
                if (checkResponse(p, false)) {
                    if (p.isErrorNone()) {
                        view.showCategories(p.getCategories());
                    } else {
                        view.requestDataFail(p.getError_reason());
                    }
                }
                // Runs after success, a server error or a failed checkResponse, so the loading state
                // always ends.
                view.requestDataFinish();
            }

        });
    }
}
