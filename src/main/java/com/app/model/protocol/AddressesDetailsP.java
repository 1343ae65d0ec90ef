/*
 * Parsed answer carrying one address, the one just created, updated or made default.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.AddressesInfoB;

/**
 * One address: answer of create, update and set default.
 */
public class AddressesDetailsP extends BaseProtocol {
    private AddressesInfoB user_address;

    public AddressesInfoB getUser_address() {
        return user_address;
    }
}
