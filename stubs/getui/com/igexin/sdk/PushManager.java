// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk): registers the app and hands its client id to the app's GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's client id is made once and kept; registering the app's intent service delivers it
 * to that service as a client-id event.
 */
public class PushManager {
    private static PushManager instance = null;
    private String clientId;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            // The client id is a random UUID made and kept on the device here, while the Getui SDK
            // gets its client id from its servers after registering.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        if (clientId != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }
}
