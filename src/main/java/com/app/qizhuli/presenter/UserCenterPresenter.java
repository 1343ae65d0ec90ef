/*
 * Loads data for a user centre screen shown through an OrderNavView: a refreshed user profile,
 * order navigation data, and a bootstrap record whose phone number is dialled. loadUser shows
 * loading and error states through the view. loadOrderNav and loadBootStrap report only success,
 * and loadBootStrap does not touch the view at all. selectNav passes a tab index straight to the
 * view.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.helper.ChatUtils;
import com.app.model.BootStrap;
import com.app.model.RuntimeData;
import com.app.model.protocol.OrderNavP;
import com.app.model.protocol.UserSimpleP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.OrderNavView;

public class UserCenterPresenter extends ViewPresenter {
    OrderNavView view;
    private AppDataController controller;

    public UserCenterPresenter(OrderNavView view){
        super(view);
        this.view = view;
        controller = AppDataController.getInstance();
    }

    private DataCallback<UserSimpleP> userCallback = null;
    public void loadUser(){
        view.startRequestData();
        // The user callback is created on the first loadUser call and reused for every later
        // refresh.
        if(userCallback==null) {
            userCallback = new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    onResult((UserSimpleP) object);
                }

                public void onResult(UserSimpleP result) {
                    if (checkResponse(result, false)) {
                        if (result.isErrorNone()) {
                            if (result != null) {
                                view.onUserLoaded(result);
                            }
                        } else if (!TextUtils.isEmpty(result.getError_reason())) {
                            view.requestDataFail(result.getError_reason());
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
        controller.refreshUser(userCallback);
    }

    public void loadOrderNav(){
        // No startRequestData or requestDataFinish is called here. Failures are dropped silently
        // and only a successful response reaches the view.
        controller.getOrderNav(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                onResult((OrderNavP)object);
            }

            public void onResult(OrderNavP orderNavP) {
                if (checkResponse(orderNavP, false)) {
                    if (orderNavP != null && orderNavP.isErrorNone()) {
                        view.onOrderNavLoaded(orderNavP);
                    }
                }
            }
        });
    }

    public void selectNav(int index){
        view.onNavIndex(index);
    }

    public void loadBootStrap(){
        // Once the bootstrap arrives, its customer-service number is dialled.
        controller.getBootStrap(new DataCallback<BootStrap>(){
            @Override
            public void dataCallback(BootStrap bootStrap) {
                // A null bootstrap leaves things as they are. The dial uses the application
                // context held by RuntimeData rather than the view.
                if (bootStrap != null) ChatUtils.callPhone(RuntimeData.getInstance().getContext(), bootStrap.getCooperation_phone_number());
            }
        });
    }
}
