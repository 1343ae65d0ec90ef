/*
 * Shows a new AlertDialog on every show call, with a negative and a positive button that call
 * onCancel or onConfirm on an optional listener. The shared instance holds no state of its own, so
 * every call is independent of the others. getInstance creates the instance lazily and without
 * synchronization.
 */
package com.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A question with a cancel and a confirm button.
 */
public class ConfirmDialog {
    private static ConfirmDialog instance = null;

    /**
     * Hears which button was pressed.
     */
    public static abstract class ConfirmDialogListener {
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onResult(Object result) {
        }
    }

    public static ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    public void show(Activity activity, String title, String message, String cancelText, String confirmText,
                     final ConfirmDialogListener listener) {
        // Only the two button clicks are wired, so closing the dialog with the back key or by
        // touching outside it calls neither method.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).show();
    }
}
