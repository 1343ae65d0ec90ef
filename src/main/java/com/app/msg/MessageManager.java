/*
 * Lazily builds one shared instance. init reads the app context from RuntimeData, starts the push
 * SDK with it and registers MsgIntentService to receive its events, so RuntimeData must already
 * hold a context.
 */
package com.app.msg;

import android.content.Context;

import com.app.model.RuntimeData;
import com.igexin.sdk.PushManager;

/**
 * Starts the push service at the app's start; its client id then reaches MsgIntentService.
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
        Context context = RuntimeData.getInstance().getContext();
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().registerPushIntentService(context, MsgIntentService.class);
    }
}
