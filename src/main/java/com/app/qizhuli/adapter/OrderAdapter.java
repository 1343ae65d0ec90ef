/*
 * Shows an order list in a RecyclerView from the pages OrderListPresenter loads. setOrders decides
 * whether a new list replaces or extends the rows. A placeholder row gets the empty layout; every
 * other row shows its status, product details and order actions, and opens the order detail on
 * click.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.model.protocol.bean.OrderIndexB;
import com.app.qizhuli.order.OrderActions;
import com.app.qizhuli.order.OrderItemHolder;
import com.app.qizhuli.presenter.OrderListPresenter;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器: one row per order product, or the empty placeholder row.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ORDER = 0;
    private static final int TYPE_EMPTY = 1;

    private Context context;
    private OrderListPresenter presenter;
    private List<OrderIndexB> orders = new ArrayList<OrderIndexB>();

    public OrderAdapter(Context context, OrderListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * A refresh or the placeholder replaces the rows; a page loaded by loadMore is appended.
     */
    public void setOrders(List<OrderIndexB> list) {
        // Suppose a placeholder is shown and a page of 10 arrives: the placeholder is cleared and
        // 10 rows show. With 10 rows shown, loadMore bringing 10 more gives 20 rows. While
        // refreshing, any list replaces the rows. An empty list outside a refresh leaves the rows
        // as they are.
        boolean placeholder = list.size() > 0 && list.get(0).isDefault();
        if (presenter.isRefreshing() || placeholder || hasPlaceholder()) {
            orders.clear();
        }
        orders.addAll(list);
        notifyDataSetChanged();
    }

    private boolean hasPlaceholder() {
        return orders.size() > 0 && orders.get(0).isDefault();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the placeholder flag picks the layout, so any row marked isDefault gets the empty
        // layout wherever it sits.
        return orders.get(position).isDefault() ? TYPE_EMPTY : TYPE_ORDER;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EMPTY ? R.layout.item_order_empty : R.layout.item_order;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // A bare holder: each bind looks its views up again instead of caching them.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderIndexB order = orders.get(position);
        if (order.isDefault()) {
            // The empty layout has nothing to bind.
            return;
        }
        View itemView = holder.itemView;
        TextView statusText = (TextView) itemView.findViewById(R.id.txt_order_status);
        statusText.setText(order.getStatus_text());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().openOrderDetail(order.getId());
            }
        });
        // Built fresh on every bind over the row's detail layout; its detail click opens the same
        // order detail as the row click.
        new OrderItemHolder(itemView.findViewById(R.id.layout_order_single_details), order) {
            @Override
            public void onDetailClick() {
                AppController.getInstance().openOrderDetail(order.getId());
            }
        };
        View operation = itemView.findViewById(R.id.layout_order_operation_bottom);
        // Hidden on every bind before OrderActions is given it, so a recycled row starts with the
        // operation bar hidden.
        operation.setVisibility(View.GONE);
        new OrderActions(operation, order) {
            @Override
            protected void showError(String errorReason) {
                presenter.showError(errorReason);
                presenter.refresh();
            }
        };
    }
}
