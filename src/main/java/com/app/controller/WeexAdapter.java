/*
 * One method that forwards an event name with its text payload.
 */
package com.app.controller;

/**
 * Receives events meant for embedded script pages.
 */
public interface WeexAdapter {
    void sendEvent(String name, String text);
}
