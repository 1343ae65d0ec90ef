/*
 * Creates or updates a user address through AppDataController, and routes the reply to the
 * AddAddressView. Both calls show loading, make sure the shared callback exists, and then hand the
 * address to the controller. The callback ends the loading state first and only then decides on
 * success or error. So a caller only picks add or update and waits for the view callbacks.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.AddAddressView;

/**
 * Saves a new or an edited address. A saved address that is the default one goes to
 * onAddressSaved, so the cached user's address follows it; any other goes to onSaveComplete.
 */
public class AddAddressPresenter extends ViewPresenter {
    AddAddressView view;
    private AppDataController controller;

    /**
     * A single callback shared by add and update, created on first use and reused afterwards.
     */
    private DataCallback<AddressesDetailsP> saveCallback = null;

    public AddAddressPresenter(AddAddressView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public void addAddress(AddressesInfoB address) {
        // Loading begins before the request; the callback's first step ends it, whatever the
        // outcome.
        view.startRequestData();
        initCallback();
        controller.createAddress(address, saveCallback);
    }

    public void updateAddress(AddressesInfoB address) {
        view.startRequestData();
        initCallback();
        controller.updateAddress(address, saveCallback);
    }

    private void initCallback() {
        // Built once, because both public methods call this before every request.
        if (saveCallback == null) saveCallback = new DataCallback<AddressesDetailsP>() {
            @Override
            public void dataCallback(AddressesDetailsP addressesDetailsP) {
                view.requestDataFinish();
                // If checkResponse rejects the reply, nothing beyond ending the loading state
                // happens.
                if (checkResponse(addressesDetailsP, false)) {
                    if (addressesDetailsP.isErrorNone()) {
                        // A default_status of 1 sends the full reply to onAddressSaved; any other
                        // status, or a missing address, gives onSaveComplete.
                        if (addressesDetailsP.getUser_address() != null
                                && addressesDetailsP.getUser_address().getDefault_status() == 1) {
                            view.onAddressSaved(addressesDetailsP);
                        } else {
                            view.onSaveComplete();
                        }
                    } else if (!TextUtils.isEmpty(addressesDetailsP.getError_reason())) {
                        view.requestDataFail(addressesDetailsP.getError_reason());
                    }
                }
            }
        };
    }
}
