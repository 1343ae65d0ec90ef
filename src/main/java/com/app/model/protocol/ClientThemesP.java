package com.app.model.protocol;

/**
 * Client themes (framework).
 */
public class ClientThemesP extends BaseProtocol {
}
