package com.app.model.protocol;

/**
 * Protocol url list (framework).
 */
public class ProtocolUrlListP extends BaseProtocol {
}
