package com.app.model.protocol;

/**
 * Answer of the upgrade check.
 */
public class UpdateP extends BaseProtocol {
}
