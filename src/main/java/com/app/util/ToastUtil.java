/*
 * Shows a toast from any thread.
 */
package com.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shows the toast on the main thread, so callers on worker threads may use it too.
     */
    public static void show(final Context context, final String text, final int duration) {
        // Posting always defers the toast, even on the main thread, so it appears after the
        // current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
