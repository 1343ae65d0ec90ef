// Stand-in for PickerView's WheelView (com.bigkoo.pickerview.lib): a vertical wheel of text rows, dragged and snapped to one selected row.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five rows with the selected one in the middle between two divider lines. A drag moves
 * the rows; on release the nearest row becomes the selection. A tap above or below the middle
 * moves one row.
 */
public class WheelView extends View {

    /** WRAP: the divider lines are as wide as the widest shown row; without a type they span the wheel. */
    public enum DividerType {
        WRAP
    }

    /** Told the new index when the selection changes. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private DividerType dividerType;
    private OnItemSelectedListener listener;
    private float offset;
    private float lastY;
    private float downY;
    private int current;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15);
    }

    /** Row text size in sp. */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows and selects the first. */
    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        current = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        float textWidth = 0;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            float y = middle + i * row - offset;
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            String text = items.get(i);
            textWidth = Math.max(textWidth, paint.measureText(text));
            paint.setColor(i == current ? 0xFF2D2D2D : 0xFFA8A8A8);
            canvas.drawText(text, getWidth() / 2f, y + baseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        float half = dividerType == DividerType.WRAP ? textWidth / 2 + row / 2 : getWidth() / 2f;
        float left = Math.max(0, getWidth() / 2f - half);
        float right = Math.min(getWidth(), getWidth() / 2f + half);
        canvas.drawLine(left, middle - row / 2, right, middle - row / 2, paint);
        canvas.drawLine(left, middle + row / 2, right, middle + row / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag stops at the first and last rows and never wraps round. The library's
                // wheel can loop when it is set cyclic.
                offset = Math.max(0, Math.min((items.size() - 1) * row, offset - (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight to the nearest row. The library's wheel
                // scrolls smoothly into place and also flings on with the speed of the drag.
                int index = Math.round(offset / row);
                if (Math.abs(event.getY() - downY) < row / 4) {
                    // A tap: one row towards the tapped side of the middle.
                    float fromMiddle = event.getY() - getHeight() / 2f;
                    index = current + (fromMiddle > row / 2 ? 1 : fromMiddle < -row / 2 ? -1 : 0);
                }
                select(Math.max(0, Math.min(items.size() - 1, index)));
                break;
        }
        return true;
    }

    private void select(int index) {
        offset = index * rowHeight();
        invalidate();
        if (index != current) {
            current = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }
}
