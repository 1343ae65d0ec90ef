// Stand-in for youth Banner (com.youth.banner.Banner): an image pager with an indicator, autoplay and a click callback.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per item of the list given to {@link #setImages(List, OnLoadImageListener)}; each page's ImageView is
 * filled by the caller's loader. Style 1 shows dots, style 2 shows "page/count"; the indicator
 * gravity is 5 left, 6 centre, 7 right.
 */
public class Banner extends FrameLayout {

    /** Loads one item of the image list into a page's ImageView. */
    public interface OnLoadImageListener {
        void OnLoadImage(ImageView imageView, Object item);
    }

    /** Receives page clicks; the position counts from 1. */
    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    private final TextView number;
    private final float density;
    private List<?> items = new ArrayList<Object>();
    private OnLoadImageListener loader;
    private OnBannerClickListener clickListener;
    private int style;
    private boolean autoPlay;
    private int delay = 3000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && items.size() > 1) {
                // In this stub, going from the last page back to the first scrolls the pager back
                // across every page, unlike the library, whose pages loop round so autoplay keeps
                // moving the same way.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
                postDelayed(this, delay);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setBackgroundColor(0x66000000);
        number.setPadding(px(8), px(2), px(8), px(2));
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        for (View v : new View[]{dots, number}) {
            ((LayoutParams) v.getLayoutParams()).bottomMargin = px(8);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
        showIndicator();
    }

    private int px(int dip) {
        return (int) (dip * density + 0.5f);
    }

    /** 1: dots, 2: page number, other values: no indicator. */
    public void setBannerStyle(int style) {
        this.style = style;
        showIndicator();
    }

    /** 5: left, 6: centre, 7: right. */
    public void setIndicatorGravity(int gravity) {
        int horizontal = gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        for (View v : new View[]{dots, number}) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | horizontal;
            lp.leftMargin = lp.rightMargin = px(10);
            v.setLayoutParams(lp);
        }
    }

    /** Turns automatic paging on or off. */
    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restart();
    }

    /** Milliseconds each page stays before autoplay moves on. */
    public void setDelayTime(int delay) {
        this.delay = delay;
        restart();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    /** Shows the items, each loaded into its page by the loader. */
    public void setImages(List<?> items, OnLoadImageListener loader) {
        this.items = items == null ? new ArrayList<Object>() : items;
        this.loader = loader;
        dots.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(6), px(6));
            lp.leftMargin = lp.rightMargin = px(3);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new Pages());
        showIndicator();
        restart();
    }

    private void showIndicator() {
        int current = pager.getCurrentItem();
        // Only styles 1 and 2 show anything here; the library's other styles, such as those with a
        // title, give no indicator in this stub.
        dots.setVisibility(style == 1 && items.size() > 0 ? VISIBLE : GONE);
        number.setVisibility(style == 2 && items.size() > 0 ? VISIBLE : GONE);
        number.setText((current + 1) + "/" + items.size());
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Dot colours and size are fixed here, whereas the library takes its indicator
            // drawables and size from its layout attributes, which this stub does not read.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private void restart() {
        removeCallbacks(next);
        if (autoPlay && items.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, delay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Autoplay waits while the user touches the pager.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restart();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            if (loader != null) {
                loader.OnLoadImage(image, items.get(position));
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.OnBannerClick(v, position + 1);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
