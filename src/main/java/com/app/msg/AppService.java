/*
 * Forwards the byte array carried under the offline_notification extra to
 * PushController.handlePayload; a null intent or a missing extra does nothing.
 */
package com.app.msg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service: hands push payloads that arrived while it was not running to
 * PushController.
 */
public class AppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra("offline_notification");
        if (payload != null) {
            PushController.getInstance().handlePayload(payload);
        }
        // Not sticky: once the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
