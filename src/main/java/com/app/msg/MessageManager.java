package com.app.msg;

/**
 * Starts the push service at the app's start.
 */
public class MessageManager {
    private static MessageManager instance = null;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void init() {
    }
}
