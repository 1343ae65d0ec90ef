/*
 * Static bitmap helpers: decoding a content uri at a reduced size, opening a remote image stream,
 * and saving a bitmap as a PNG in the public pictures folder. Each one logs and returns null on
 * any failure instead of throwing.
 */
package com.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads and saves bitmaps.
 */
public class BitmapDecoder {

    /**
     * Decodes the image behind the uri scaled down to fit maxWidth x maxHeight; null on failure.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so no pixels are allocated yet.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while halving again would still reach the bound on both sides.
            // For a 4000x3000 image and a 1000x1000 bound, sample goes 1 to 2; at 4 the height
            // would be 750, so the loop stops and the image decodes at 2000x1500.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // Fresh options, because the old ones still have inJustDecodeBounds set and would
            // decode no pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.e("BitmapDecoder", "decode " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Opens the image at the url for reading; null on failure.
     */
    public static InputStream openStream(String url) {
        try {
            // Only a connect timeout of 15 seconds is set. The caller owns the returned stream and
            // must close it.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            return conn.getInputStream();
        } catch (Exception e) {
            LogUtil.e("BitmapDecoder", "open " + url + ": " + e);
            return null;
        }
    }

    /**
     * Saves the bitmap as a PNG in the pictures folder; null on failure.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The current time in milliseconds keeps the names of successive saves apart.
        File file = new File(dir, "qzl_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            LogUtil.e("BitmapDecoder", "save: " + e);
            return null;
        }
    }
}
