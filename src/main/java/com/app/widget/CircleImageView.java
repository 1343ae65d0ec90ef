/*
 * Clips the normal ImageView drawing to a circle, or to a rounded rectangle once setRadius has
 * been called, and can stroke the same outline as a border. setRadius and setBorder only store
 * values and invalidate. onDraw rebuilds the shared path from the current size on every frame, so
 * the shape follows any resize. A radiusX below zero is the marker for the circle shape.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image clipped to a circle, or to a rounded rectangle once corner radii are set, with an
 * optional border.
 */
public class CircleImageView extends ImageView {
    /**
     * -1 selects the circle in onDraw, and setRadius replaces it with pixel values.
     */
    private float radiusX = -1;
    private float radiusY = -1;
    private int borderColor;
    private int borderWidth;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Reused on every frame, and its style, colour and width are set again in onDraw just before
     * each stroke.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounded corners with these radii in dp instead of a circle.
     */
    public void setRadius(int radiusXDp, int radiusYDp) {
        // Converts dp to pixels, so 8 dp at a density of 2.0 becomes 16 px.
        float density = getResources().getDisplayMetrics().density;
        radiusX = radiusXDp * density;
        radiusY = radiusYDp * density;
        invalidate();
    }

    /**
     * The view's size in dp.
     */
    public void setSize(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, for example before it is added to a parent, this call
        // changes nothing and is not remembered.
        if (params != null) {
            params.width = (int) (widthDp * density);
            params.height = (int) (heightDp * density);
            setLayoutParams(params);
        }
    }

    public void setBorder(int color, int widthPx) {
        borderColor = color;
        borderWidth = widthPx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        if (radiusX < 0) {
            // The circle is centred and fits the shorter side, so a 100 by 60 view gets a radius
            // of 30 around the point (50, 30).
            float r = Math.min(getWidth(), getHeight()) / 2f;
            path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radiusX, radiusY, Path.Direction.CW);
        }
        // Saving and restoring confines the clip to the image itself, so the border drawn
        // afterwards is not cut by the path.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
        // A width of 0, the default, draws no border. The stroke is centred on the outline, so
        // half of it falls outside the shape.
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(path, borderPaint);
        }
    }
}
