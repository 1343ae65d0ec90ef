/*
 * Shows one image full screen with pinch zoom, taking the title from the name extra and the image
 * from img. An img value starting with http is loaded through ImageLoader, and anything else is
 * parsed as a Uri and decoded locally at a size capped by the screen. When local decoding fails,
 * the urlBak extra is loaded instead if it is present. The progress bar is hidden once a load
 * reports completion, after a local decode, or when no source remains.
 */
package com.app.qizhuli.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.DataCallback;
import com.app.presenter.ImageLoader;
import com.app.helper.BitmapDecoder;
import com.app.qzl.R;
import com.app.util.LogUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 显示大图页面
 */
public class LargeImageActivity extends QiBaseActivity {
    private ImageViewTouch imageView;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_avatar);
        super.onCreateContent(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        final String image = bundle.getString("img");

        TextView titleText = (TextView) findViewById(R.id.txt_top_center);
        titleText.setText(name);

        imageLoader = new ImageLoader(R.drawable.default_image);

        imageView = (ImageViewTouch) findViewById(R.id.iv_avatar);
        // FIT_TO_SCREEN scales the image to fit the view when it is first shown.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        progressBar = (ProgressBar) findViewById(R.id.pb_start);
        // An empty or missing img closes the screen, since there is nothing to show.
        if (TextUtils.isEmpty(image)) {
            finish();
        } else if (image.startsWith("http")) {
            imageLoader.displayImage(image, imageView, new DataCallback() {
                @Override
                public void dataCallback(Object obj) {
                    onImageLoaded((Boolean) obj);
                }

                public void onImageLoaded(Boolean isComplete) {
                    // Only a true result hides the bar; false leaves it spinning.
                    if (isComplete) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Uri uri = Uri.parse(image);

            DisplayMetrics displayMetrics = this.getResources()
                    .getDisplayMetrics();
            int maxWidth = displayMetrics.widthPixels;
            int maxHeight = displayMetrics.heightPixels;

            // Example: on a 1080 x 1920 screen the smaller side is 1080, and 1080 / 0.55 gives
            // 1963.6, which is truncated to 1963, so the decode is requested with a 1963 x 1963
            // limit.
            int max = Math.min(maxWidth, maxHeight);
            // 取屏幕宽高中较小者除以0.55作为解码上限
            int maxSize = (int) (max / 0.55);

            LogUtil.d("XX", "解析图片最大大小:" + maxSize + "x" + maxSize);

            Bitmap bitmap = BitmapDecoder.decode(this, uri, maxSize, maxSize);
            // A null bitmap means local decoding failed; the backup URL defaults to an empty
            // string, so without one the bar is simply hidden and no image is set.
            if (bitmap == null) {
                LogUtil.e("XX", "加载本地大图出错");
                String imageBackup = bundle.getString("urlBak", "");
                if (!TextUtils.isEmpty(imageBackup)) {
                    imageLoader.displayImage(imageBackup, imageView,
                            new DataCallback() {
                                @Override
                                public void dataCallback(Object obj) {
                                    onImageLoaded((Boolean) obj);
                                }

                                public void onImageLoaded(Boolean isComplete) {
                                    if (isComplete) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                imageView.setImageBitmap(bitmap, null, -1F, -1F);
                progressBar.setVisibility(View.GONE);
            }
        }

        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

}
