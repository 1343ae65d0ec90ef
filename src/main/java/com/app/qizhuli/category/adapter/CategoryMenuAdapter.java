/*
 * Vertical menu of category names in which the row at selectedIndex is drawn with white text and
 * selected state, and every other row with dark text. A tap reports the position to the
 * OnCategorySelectedListener and then moves the highlight; when no listener was given, taps do
 * nothing. setSelectedIndex rebinds every row, so the caller can also move the highlight from
 * outside.
 */
package com.app.qizhuli.category.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.CategoryB;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qzl.R;

import java.util.List;

public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.CategoryMenuHolder> {

    /**
     * Starts at 0, so the first row is highlighted before any tap. There is no range check: an
     * index past the list highlights no row.
     */
    private int selectedIndex = 0;
    List<CategoryB> categories;
    OnCategorySelectedListener listener;


    @Override
    public void onBindViewHolder(CategoryMenuHolder holder, int position) {
        bindMenuItem(holder, position);
    }

    @Override
    public CategoryMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }

    public CategoryMenuAdapter(List<CategoryB> categories, OnCategorySelectedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public CategoryMenuHolder createMenuHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryMenuHolder(root);
    }

    public void bindMenuItem(CategoryMenuHolder holder, final int position) {
        CategoryB category = categories.get(position);
        // Both branches set color and selected state because holders are recycled; without the
        // else a reused row would keep an old highlight.
        if (selectedIndex == position) {
            holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setTextColor(Color.parseColor("#2D2D2D"));
            holder.nameView.setSelected(false);
        }

        // The listener is told first and only then is the highlight moved, so during the callback
        // the old row is still marked. The position captured is the one from this bind.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategorySelected(position);
                    setSelectedIndex(position);
                }
            }
        });

        // The click and highlight are set before this check, so a row whose category is empty is
        // still clickable and styled; it only gets no new text.
        if (ChatUtils.isEmpty(category)) {
            return;
        }
        if (!ChatUtils.isEmpty(category.getName())) {
            holder.nameView.setText(category.getName());
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryMenuHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryMenuHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
