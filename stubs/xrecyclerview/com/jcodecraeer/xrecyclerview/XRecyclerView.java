// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView with header views, pull-to-refresh and load-more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the caller's adapter below a refresh header and the added header views, with a
 * "loading" footer after the items. Pulling down at the top past the header height, or
 * {@link #refresh()}, calls {@link LoadingListener#onRefresh()}; coming to rest at the end of the list
 * calls {@link LoadingListener#onLoadMore()}. {@link #refreshComplete()} and {@link #loadMoreComplete()} end those states.
 */
public class XRecyclerView extends RecyclerView {

    /** Receives the refresh and load-more requests. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_HEADER = 100002;

    private final List<View> headers = new ArrayList<>();
    private final TextView refreshView;
    private final TextView footerView;
    private final int barHeight;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private Adapter inner;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private int pullHeight;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            wrapAdapter.notifyItemRangeChanged(start + offset(), count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            wrapAdapter.notifyItemRangeInserted(start + offset(), count);
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            wrapAdapter.notifyItemRangeRemoved(start + offset(), count);
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            wrapAdapter.notifyItemMoved(from + offset(), to + offset());
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        // The refresh header and the loading footer are plain centred text bars in this stub,
        // while the library draws its own header and footer views with an arrow and progress
        // indicators.
        refreshView = bar(context);
        footerView = bar(context);
    }

    private static TextView bar(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        setHeight(view, 0);
        return view;
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** Position of the first item of the caller's adapter. */
    private int offset() {
        return 1 + headers.size();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.setAdapter(adapter == null ? null : wrapAdapter);
    }

    /** Adds a header view above the items. */
    public void addHeaderView(View header) {
        headers.add(header);
        wrapAdapter.notifyDataSetChanged();
    }

    /** Refreshes: shows the refresh header and calls onRefresh. */
    public void refresh() {
        // Only a missing listener stops a programmatic refresh here; setPullRefreshEnabled(false)
        // does not block it, although the library's refresh() also checks that flag.
        if (listener != null) {
            startRefresh();
        }
    }

    /** Ends the refresh state. */
    public void refreshComplete() {
        // The refresh header collapses to zero height at once in this stub, while the
        // XRecyclerView library plays a short "done" state and then animates its header back up.
        refreshing = false;
        pullHeight = 0;
        setHeight(refreshView, 0);
    }

    /** Ends the load-more state. */
    public void loadMoreComplete() {
        loadingMore = false;
        setHeight(footerView, 0);
    }

    /** Releases the listener, the header views and the adapter. */
    public void destroy() {
        listener = null;
        headers.clear();
        setAdapter(null);
    }

    private void startRefresh() {
        refreshing = true;
        pullHeight = barHeight;
        refreshView.setText("正在刷新...");
        setHeight(refreshView, barHeight);
        listener.onRefresh();
    }

    private boolean canPull() {
        return pullRefreshEnabled && listener != null && !refreshing && getAdapter() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = event.getRawY();
                }
                float dy = (event.getRawY() - lastY) / 2;
                lastY = event.getRawY();
                // The refresh header is laid out only while the list is at its top.
                if (canPull() && (pullHeight > 0 || (dy > 0 && refreshView.getParent() != null))) {
                    pullHeight = Math.max(0, (int) (pullHeight + dy));
                    refreshView.setText(pullHeight >= barHeight ? "释放立即刷新" : "下拉刷新");
                    setHeight(refreshView, pullHeight);
                    if (pullHeight > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (canPull() && pullHeight > 0) {
                    if (pullHeight >= barHeight) {
                        startRefresh();
                    } else {
                        refreshComplete();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && listener != null && loadingMoreEnabled && !loadingMore
                && !refreshing && inner != null && inner.getItemCount() > 0 && atEnd()) {
            loadingMore = true;
            footerView.setText("正在加载...");
            setHeight(footerView, barHeight);
            listener.onLoadMore();
        }
    }

    /** The last item shows (the zero-height footer is not counted by scroll offsets). */
    private boolean atEnd() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 2;
        }
        return !canScrollVertically(1);
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /** Refresh header, header views, the caller's items, then the footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean isInner(int position) {
            int index = position - offset();
            return inner != null && index >= 0 && index < inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return offset() + (inner == null ? 0 : inner.getItemCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position < offset()) {
                return TYPE_HEADER + position - 1;
            }
            return isInner(position) ? inner.getItemViewType(position - offset()) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH) {
                return new FixedHolder(refreshView);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footerView);
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
                return new FixedHolder(headers.get(viewType - TYPE_HEADER));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInner(position)) {
                inner.onBindViewHolder(holder, position - offset());
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isInner(position) ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }
}
