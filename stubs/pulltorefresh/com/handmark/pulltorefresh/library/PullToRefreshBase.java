// Stand-in for handmark PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a scrolling view with a pull-down refresh header and a pull-up load footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pulling down when the wrapped view is at its top opens a header; released past its full height
 * it calls {@link OnRefreshListener2#onPullDownToRefresh}. Pulling up at the bottom does the same with a footer and
 * {@link OnRefreshListener2#onPullUpToRefresh}. {@link #onRefreshComplete()} closes them when the work is done.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Receives the two pull requests. */
    public interface OnRefreshListener2<V extends View> {
        /** Pulled down: refresh. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled up: load more. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0;
    private static final int DOWN = 1;
    private static final int UP = 2;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int barHeight;
    private OnRefreshListener2<T> listener;
    private int pull = NONE;
    private boolean busy;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = bar(context);
        footer = bar(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView bar(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load: closes the header and footer. */
    public void onRefreshComplete() {
        busy = false;
        pull = NONE;
        // The bars close at once here. The library scrolls them shut with an animation.
        setHeight(header, 0);
        setHeight(footer, 0);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (busy || listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pull = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                // Both directions are taken whenever a listener is set. The library pulls only
                // from the start unless its mode is set to allow both.
                if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                    pull = DOWN;
                } else if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) {
                    pull = UP;
                }
                return pull != NONE;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy || listener == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            return true;
        }
        if (pull == NONE) {
            pull = event.getY() > startY ? DOWN : UP;
        }
        TextView bar = pull == DOWN ? header : footer;
        int distance = (int) Math.max(0, (pull == DOWN ? event.getY() - startY : startY - event.getY()) / 2);
        boolean ready = distance >= barHeight;
        if (action == MotionEvent.ACTION_MOVE) {
            bar.setText(pull == DOWN ? (ready ? "松开刷新" : "下拉刷新") : (ready ? "松开加载更多" : "上拉加载更多"));
            setHeight(bar, distance);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (ready) {
                busy = true;
                bar.setText(pull == DOWN ? "正在刷新..." : "正在加载...");
                setHeight(bar, barHeight);
                if (pull == DOWN) {
                    listener.onPullDownToRefresh(this);
                } else {
                    listener.onPullUpToRefresh(this);
                }
            } else {
                onRefreshComplete();
            }
        }
        return true;
    }
}
