/*
 * Decodes the picture once in onCreateContent and keeps it in a field that onClick crops. Both the
 * back icon and the confirm button end in finish, but only a successful write sets RESULT_OK. A
 * back tap or a failed write therefore reaches the caller as a cancel.
 */
package com.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.helper.BitmapDecoder;
import com.app.qzl.R;
import com.app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture given as "path" (a uri) and, on confirm, cuts out its centre square, saves it
 * and returns the saved file's path as "path".
 */
public class CropActivity extends QiBaseActivity implements View.OnClickListener {
    private Bitmap bitmap;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crop);
        super.onCreateContent(savedInstanceState);
        setLeftPic(R.drawable.icon_back_finish, this);
        // When decoding gives null the screen closes at once without a result, so onClick can rely
        // on bitmap being set.
        bitmap = BitmapDecoder.decode(this, Uri.parse(getIntent().getStringExtra("path")), 1280, 1280);
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(bitmap);
        findViewById(R.id.tv_crop_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_crop_confirm) {
            // The square's side is the shorter edge, and the offsets centre it. A 1280x960 picture
            // gives size 960 and a square starting at x 160, y 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2, size, size);
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            } catch (Exception e) {
                LogUtil.e("CropActivity", "save: " + e);
            }
        }
        finish();
    }
}
