/*
 * Drives an address screen through three network requests on the shared AppDataController:
 * fetching the address list, sending setDefaultAddress for one address id, and sending
 * setPackageAddress. Each public method first calls the view's startRequestData, builds one
 * callback for its request kind on first use and reuses it afterwards, then passes that callback
 * to the controller. Every callback runs checkResponse with false, forwards a successful payload
 * to the view and reports any non-empty error reason. Each callback ends with requestDataFinish,
 * so loading closes even when checkResponse rejects the response.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.AddressListView;

public class AddressPresenter extends ViewPresenter {
    AddressListView view;
    private AppDataController controller;

    /**
     * Each callback field stays null until its method first runs; that one instance then serves
     * every later call of the same method.
     */
    private DataCallback<AddressesInfoP> addressListCallback=null;
    private DataCallback<AddressesDetailsP> addressDetailCallback=null;
    private DataCallback<GeneralResultP> packageAddressCallback=null;

    public AddressPresenter(AddressListView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    public void loadAddressList() {
        view.startRequestData();
        if (addressListCallback==null)addressListCallback=new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleList((AddressesInfoP) o);
            }

            public void handleList(AddressesInfoP addressesInfoP) {
                if (AddressPresenter.this.checkResponse(
                        addressesInfoP, false)) {
                    if (addressesInfoP.isErrorNone()) {
                        AddressPresenter.this.view.onAddressListLoaded(addressesInfoP);
                    }
                    // Checked apart from isErrorNone, so a response that is error-free but carries
                    // a reason both loads the list and reports the reason.
                    if (!TextUtils.isEmpty(addressesInfoP.getError_reason())) {
                        view.requestDataFail(addressesInfoP.getError_reason());
                    }
                }
                AddressPresenter.this.view.requestDataFinish();
            }
        };
        controller.getAddresses(addressListCallback);
    }

    public void loadAddressDetail(int addressId) {
        view.startRequestData();
        if (addressDetailCallback==null)addressDetailCallback=new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handleDetail((AddressesDetailsP) o);
            }

            public void handleDetail(AddressesDetailsP addressesDetailsP) {
                if (AddressPresenter.this.checkResponse(
                        addressesDetailsP, false)) {
                    if (addressesDetailsP.isErrorNone()) {
                        AddressPresenter.this.view.onAddressDetail(addressesDetailsP);
                    }
                    if (!TextUtils.isEmpty(addressesDetailsP.getError_reason())) {
                        view.requestDataFail(addressesDetailsP.getError_reason());
                    }
                }
                AddressPresenter.this.view.requestDataFinish();
            }
        };
        // The detail shown to the view comes from the setDefaultAddress request, whose
        // AddressesDetailsP result goes to onAddressDetail.
        controller.setDefaultAddress(addressId, addressDetailCallback);
    }

    public void setPackageAddress(int addressId) {
        view.startRequestData();
        if (packageAddressCallback==null)packageAddressCallback=new DataCallback() {
            @Override
            public void dataCallback(Object o) {
                handlePackageAddress((GeneralResultP) o);
            }

            public void handlePackageAddress(GeneralResultP generalResultP) {
                if (AddressPresenter.this.checkResponse(
                        generalResultP, false)) {
                    // A successful result needs no further handling here
                    if (generalResultP.isErrorNone()) {
                    }
                    // Only a non-empty reason reaches requestDataFail here; the one step that
                    // always runs is requestDataFinish below.
                    if (!TextUtils.isEmpty(generalResultP.getError_reason())) {
                        view.requestDataFail(generalResultP.getError_reason());
                    }
                }
                AddressPresenter.this.view.requestDataFinish();
            }
        };
        controller.setPackageAddress(addressId, packageAddressCallback);
    }
}
