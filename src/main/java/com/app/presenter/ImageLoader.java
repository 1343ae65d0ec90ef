/*
 * Builds Glide requests from a url and an image view. build handles the empty url and the
 * placeholder; each public method then adds its own options before calling into: a result
 * callback, a disk cache choice or a RoundedCorners transform. The default image given at
 * construction serves the displayImage calls, and the others take their own placeholder.
 */
package com.app.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.image.ImageConfig;
import com.app.imageconfig.ImageOptions;
import com.app.qzl.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Loads images from urls into image views (Glide), with a default image for the empty url,
 * the wait and a failure. Glide keeps its request under its own tag id: the app's rows use the plain tag.
 */
public class ImageLoader {
    static {
        // Runs once, when the class is first loaded, so the tag id is set before any request this
        // class makes; Glide rejects a tag id change after its first request.
        ViewTarget.setTagId(R.id.glide_request);
    }

    /**
     * Resource used as both the placeholder and the error image by the displayImage methods; 0 or
     * less means none.
     */
    private final int defaultRes;

    public ImageLoader(int defaultRes) {
        this.defaultRes = defaultRes;
    }

    public void displayImage(String url, ImageView view) {
        display(url, view, defaultRes);
    }

    /**
     * Tells the callback true when the image is shown and false when it failed.
     */
    public void displayImage(String url, ImageView view, final DataCallback<Boolean> callback) {
        // An empty url gives no request: after build has shown the default image, the callback
        // hears false at once.
        DrawableRequestBuilder<String> request = build(url, view, defaultRes);
        if (request == null) {
            if (callback != null) {
                callback.dataCallback(false);
            }
            return;
        }
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                if (callback != null) {
                    callback.dataCallback(false);
                }
                // Returning false, here and on success, lets Glide still put the error image or
                // the loaded image into the view; the callback only observes.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean fromCache, boolean first) {
                if (callback != null) {
                    callback.dataCallback(true);
                }
                return false;
            }
        }).into(view);
    }

    public void display(String url, ImageView view, int placeholderRes) {
        DrawableRequestBuilder<String> request = build(url, view, placeholderRes);
        if (request != null) {
            request.into(view);
        }
    }

    public void display(String url, ImageView view, int cornerPx, ImageConfig.CacheType cacheType, int placeholderRes,
                        DataCallback<Boolean> callback) {
        DrawableRequestBuilder<String> request = build(url, view, placeholderRes);
        if (request != null) {
            // Only CacheType.ALL keeps disk caching on; any other value, null included, turns it
            // off for this load.
            request.diskCacheStrategy(cacheType == ImageConfig.CacheType.ALL ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                    .transform(new RoundedCorners(view.getContext(), cornerPx, false)).into(view);
        }
    }

    public void displayWithCorner(String url, ImageView view, int cornerPx, ImageOptions.Position position,
                                  int placeholderRes, DataCallback<Boolean> callback) {
        DrawableRequestBuilder<String> request = build(url, view, placeholderRes);
        if (request != null) {
            // Position TOP rounds only the top two corners; any other position rounds all four.
            request.transform(new RoundedCorners(view.getContext(), cornerPx, position == ImageOptions.Position.TOP))
                    .into(view);
        }
    }

    /**
     * The request for the url, or null (the default image shown) when the url is empty.
     */
    private DrawableRequestBuilder<String> build(String url, ImageView view, int placeholderRes) {
        if (TextUtils.isEmpty(url)) {
            // With no placeholder, the view keeps whatever it showed before, which in a recycled
            // row is the previous item's image.
            if (placeholderRes > 0) {
                view.setImageResource(placeholderRes);
            }
            return null;
        }
        DrawableRequestBuilder<String> request = Glide.with(view.getContext()).load(url);
        if (placeholderRes > 0) {
            // The same resource is shown while loading and when the load fails.
            request = request.placeholder(placeholderRes).error(placeholderRes);
        }
        return request;
    }

    /**
     * Rounds the corners of the image (only the top two when topOnly).
     */
    private static class RoundedCorners extends BitmapTransformation {
        private final int radius;
        private final boolean topOnly;

        RoundedCorners(Context context, int radius, boolean topOnly) {
            super(context);
            this.radius = radius;
            this.topOnly = topOnly;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The result keeps the source's size and is painted through a clamped bitmap shader,
            // so the rounded rectangle draws the image itself with anti-aliased edges.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            if (topOnly) {
                // Repaints the lower half square, covering the two bottom rounded corners. For a
                // 200 by 100 image with radius 10, rows 50 to 100 are redrawn, so only the top
                // corners stay round. This holds while the radius is at most half the height.
                canvas.drawRect(0, source.getHeight() / 2f, source.getWidth(), source.getHeight(), paint);
            }
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images by this id, so radius 12 top-only
            // ("rounded12true") and radius 12 all corners ("rounded12false") are cached apart.
            return "rounded" + radius + topOnly;
        }
    }
}
