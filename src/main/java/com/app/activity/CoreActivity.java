/*
 * Gives every screen a reusable progress dialog and a storage permission check whose outcome goes
 * to one registered listener. It also keeps a process-wide count of started screens that marks the
 * app as in the background in RuntimeData. The listener must be set through
 * setOnRequestPermissionInterface before checkSpecifiedPermissions, or the outcome is dropped.
 */
package com.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.app.model.RuntimeData;

/**
 * Root of the app's screens: the progress dialog and the storage permission request.
 */
public class CoreActivity extends FragmentActivity {
    private static final int REQUEST_STORAGE = 1001;
    /**
     * Shared by all screens. onStart of the next screen runs before onStop of the previous one, so
     * a switch moves the count 1 to 2 to 1 without reaching 0. It drops to 0 only when the last
     * visible screen stops.
     */
    private static int startedCount = 0;

    /**
     * Told how the storage permission request ended.
     */
    public interface onRequestPermissionsResult {
        void storageAccepted();

        void storageRefuse();

        void requestPermission();
    }

    private ProgressDialog progressDialog;
    private onRequestPermissionsResult permissionListener;

    public void showProgress(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        // One dialog is made lazily and reused, so repeated calls only change its message and
        // cancelability.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setOnRequestPermissionInterface(onRequestPermissionsResult listener) {
        permissionListener = listener;
    }

    /**
     * Asks for the storage permission when it is missing; the listener hears the outcome.
     */
    public void checkSpecifiedPermissions() {
        // Below API 23 permissions are granted at install, so the listener hears storageAccepted
        // at once.
        if (Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (permissionListener != null) {
                permissionListener.storageAccepted();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && permissionListener != null) {
            // An empty grantResults, as from an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionListener.storageAccepted();
            } else {
                permissionListener.storageRefuse();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        RuntimeData.getInstance().setBack(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        RuntimeData.getInstance().setBack(startedCount <= 0);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes, so it does not outlive the screen.
        hideProgress();
        super.onDestroy();
    }
}
