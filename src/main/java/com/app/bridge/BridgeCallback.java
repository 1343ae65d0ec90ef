/*
 * The single method through which the app sends a web page's request its answer as a string.
 */
package com.app.bridge;

/**
 * Answer channel of a web page that asked the app for something.
 */
public interface BridgeCallback {
    void callback(String result);
}
