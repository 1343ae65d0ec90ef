/*
 * Set up once by the app and passed to RuntimeData.init. That call uses appFunctionRouter right
 * away, and RuntimeData.getURL builds every API address from serverUrl. Both must therefore be
 * filled in before init.
 */
package com.app.model;

import android.app.Activity;
import android.app.Service;

import com.app.controller.AppFunctionRouter;

/**
 * What the app tells the framework at start.
 */
public class AppConfig {
    /** The app's answers to framework events. */
    public AppFunctionRouter appFunctionRouter;
    /** The screen a restart opens. */
    public Class<? extends Activity> startActivity;
    /** The app's background service. */
    public Class<? extends Service> service;
    /** Distribution channel, sent as x-fr. */
    public String channel;
    /** The app's code, sent as x-code. */
    public String xCode;
    public String api_version;
    /** Base address of the API server, e.g. http://127.0.0.1:8080 */
    public String serverUrl;
}
