package com.app.model.protocol;

/**
 * Answer that carries only the result fields of BaseProtocol.
 */
public class GeneralResultP extends BaseProtocol {
}
