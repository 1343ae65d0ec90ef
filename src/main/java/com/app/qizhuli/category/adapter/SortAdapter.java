/*
 * Shows a row of sort options, one of which is selected and drawn in a highlight colour. A tap
 * moves the selection, rebinds every row so that only the new choice is highlighted, and then
 * tells the optional listener the tapped index. getSelectedPosition lets the listener, or anyone
 * else, read the current choice.
 */
package com.app.qizhuli.category.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.SortB;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qzl.R;

import java.util.List;

/**
 * A row of sort options with one selected. The selection moves before the listener is told, so
 * the listener reads the new selected position.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {

    private List<SortB> sorts;
    private OnCategorySelectedListener listener;
    /**
     * The first option is selected until a tap changes it; this assumes sorts has at least one
     * entry.
     */
    private int selectedPosition = 0;

    public SortAdapter(List<SortB> sorts, OnCategorySelectedListener listener) {
        this.sorts = sorts;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_type, parent, false));
    }

    @Override
    public void onBindViewHolder(SortHolder holder, final int position) {
        // sorts must be non-null and is kept by reference, so changes to it show after the next
        // notify.
        holder.nameView.setText(sorts.get(position).getText());
        // Only the row at selectedPosition gets #E8453C; all other rows get #2D2D2D.
        holder.nameView.setTextColor(Color.parseColor(position == selectedPosition ? "#E8453C" : "#2D2D2D"));
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the redraw and before the listener runs, so both see the new position
                // through getSelectedPosition.
                selectedPosition = position;
                // Rebinds all rows so the previously selected row loses its highlight.
                notifyDataSetChanged();
                // The listener may be null, in which case the tap only moves the selection.
                if (listener != null) {
                    listener.onCategorySelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sorts.size();
    }

    class SortHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public SortHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
