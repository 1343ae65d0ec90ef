/*
 * Shows one text cell per order-navigation item and turns a tap on a cell into a presenter call
 * carrying that item's status. setData swaps in a new list and redraws the grid. getView reuses a
 * recycled cell or inflates a new one, writes the item's name, and sets a fresh click listener on
 * every bind so that a reused cell always reports its current item.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.model.protocol.OrderNavP;
import com.app.qizhuli.presenter.UserCenterPresenter;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The order-status shortcuts of the user centre; a cell opens the orders of its status.
 */
public class OrderStatusAdapter extends BaseAdapter {

    private Context context;
    private UserCenterPresenter presenter;
    /**
     * Starts empty so getCount returns 0 until setData is first called.
     */
    private List<OrderNavP.OrderNavItem> items = new ArrayList<>();

    public OrderStatusAdapter(Context context, UserCenterPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void setData(List<OrderNavP.OrderNavItem> items) {
        // The caller's list is kept by reference; a later change to it shows only after another
        // setData or notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is offered; a recycled cell keeps its view and
            // is just rewritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_status, parent, false);
        }
        final OrderNavP.OrderNavItem item = items.get(position);
        ((TextView) convertView).setText(item.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectNav(item.getStatus());
            }
        });
        return convertView;
    }
}
