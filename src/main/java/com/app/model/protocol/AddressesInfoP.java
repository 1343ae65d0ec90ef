/*
 * Parsed answer with the user's address list; it is null when the key is absent.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.AddressesInfoB;

import java.util.List;

/**
 * The user's addresses.
 */
public class AddressesInfoP extends BaseProtocol {
    private List<AddressesInfoB> user_addresses;

    public List<AddressesInfoB> getUser_addresses() {
        return user_addresses;
    }
}
