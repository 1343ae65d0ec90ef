/*
 * type is a public field left at 0 unless set, and the address stays null until setAddress is
 * called.
 */
package com.app.param;

import com.app.model.form.Form;
import com.app.model.protocol.bean.AddressesInfoB;

/**
 * Opens a screen in a mode (type) with an address.
 */
public class AddressParam extends Form {
    public int type;
    private AddressesInfoB address;

    public AddressesInfoB getAddress() {
        return address;
    }

    public void setAddress(AddressesInfoB address) {
        this.address = address;
    }
}
