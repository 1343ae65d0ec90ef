/*
 * A DataCallback whose dataCallback does nothing until a subclass overrides it.
 */
package com.app.controller;

/**
 * Receives the result of an asynchronous request on the main thread.
 */
public class DataCallback<T> {
    public void dataCallback(T obj) {
    }
}
