/*
 * Results for an address list screen: an AddressesDetailsP for one address and an AddressesInfoP
 * list.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.AddressesInfoP;

public interface AddressListView extends BaseView {

    public void onAddressDetail(AddressesDetailsP p);

    public void onAddressListLoaded(AddressesInfoP p);
}
