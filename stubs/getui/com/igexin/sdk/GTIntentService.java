// Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): a service that handles push-event intents one at a time and calls the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

/**
 * Like an IntentService: each start intent is handled in turn on a worker thread, then the
 * service stops itself when no start is left. An intent carries one event: {@link #EXTRA_PID}
 * (int), {@link #EXTRA_CLIENT_ID} (String), {@link #EXTRA_ONLINE} (boolean), or
 * {@link #EXTRA_MESSAGE}, a GTTransmitMessage, a GTCmdMessage or a GTNotificationMessage
 * (arrived, or clicked when {@link #EXTRA_CLICKED} is true).
 */
public abstract class GTIntentService extends Service {

    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CLICKED = "clicked";

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    dispatch(intent);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        Context context = this;
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_ONLINE)) {
            onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof GTTransmitMessage) {
            onReceiveMessageData(context, (GTTransmitMessage) message);
        } else if (message instanceof GTCmdMessage) {
            onReceiveCommandResult(context, (GTCmdMessage) message);
        } else if (message instanceof GTNotificationMessage) {
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                onNotificationMessageClicked(context, (GTNotificationMessage) message);
            } else {
                onNotificationMessageArrived(context, (GTNotificationMessage) message);
            }
        }
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
