/*
 * Callbacks for the address form; AddAddressActivity closes the screen on both.
 */
package com.app.qizhuli.view;

import com.app.view.BaseView;
import com.app.model.protocol.AddressesDetailsP;

public interface AddAddressView extends BaseView {

    public void onSaveComplete();

    public void onAddressSaved(AddressesDetailsP p);
}
