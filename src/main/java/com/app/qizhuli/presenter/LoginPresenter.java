/*
 * Sends the phone and password to AppDataController.login and turns the answer into either
 * onLoginSuccess or a failure message on the CompleteView, with startRequestData and
 * requestDataFinish bracketing the request.
 */
package com.app.qizhuli.presenter;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.UserSimpleP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.CompleteView;

/**
 * Logs in with phone and password. The controller keeps the user and the session; the view is
 * told to move on, or shown the server's reason.
 */
public class LoginPresenter extends ViewPresenter {

    private CompleteView view;
    private AppDataController controller;

    public LoginPresenter(CompleteView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public void login(String phone, String password) {
        view.startRequestData();
        controller.login(phone, password, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleUser((UserSimpleP) object);
            }

            public void handleUser(UserSimpleP user) {
                // Loading ends first, so the view is out of its loading state before it moves on
                // or shows the error, and also when checkResponse rejects the answer.
                view.requestDataFinish();
                if (checkResponse(user, false)) {
                    if (user.isErrorNone()) {
                        view.onLoginSuccess();
                    } else {
                        view.requestDataFail(user.getError_reason());
                    }
                }
            }
        });
    }
}
