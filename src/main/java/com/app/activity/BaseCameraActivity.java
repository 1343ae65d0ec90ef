/*
 * Drives a two-step pick-then-crop flow. takePicture stores the callback and crop screen class in
 * fields, then launches the camera or gallery. onActivityResult turns the returned picture into a
 * uri string and starts the crop screen with it under "path". The crop screen's own "path" result
 * then goes to the callback. takePicture must run first, since only it sets both fields.
 */
package com.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.app.controller.DataCallback;
import com.app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A screen that takes a picture (mode 0: the camera, else the gallery), hands it to a crop screen
 * and gives the cropped file's path to the callback.
 */
public class BaseCameraActivity extends QiBaseActivity {
    /**
     * These codes tell the picking result apart from the cropping result in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 2001;
    private static final int REQUEST_CROP = 2002;
    private DataCallback pictureCallback;
    private Class<? extends Activity> cropActivity;

    public void takePicture(DataCallback callback, Class<? extends Activity> cropActivity, int mode) {
        this.pictureCallback = callback;
        this.cropActivity = cropActivity;
        // Mode 0 opens the camera; any other value, e.g. 1, opens a picker for any image type.
        Intent intent = mode == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop ends the flow silently, and the callback is never called.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURE) {
            String path = data.getData() != null ? data.getData().toString() : savePhoto((Bitmap) data.getParcelableExtra("data"));
            if (path != null) {
                startActivityForResult(new Intent(this, cropActivity).putExtra("path", path), REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_CROP && pictureCallback != null) {
            pictureCallback.dataCallback(data.getStringExtra("path"));
        }
    }

    /**
     * Returns null when there is no bitmap or the write fails, which stops the flow before
     * cropping.
     */
    private String savePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return "file://" + file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("BaseCameraActivity", "save photo: " + e);
            return null;
        }
    }
}
