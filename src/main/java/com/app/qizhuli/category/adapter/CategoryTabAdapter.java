/*
 * Horizontal or vertical tab strip of category names. The row at selectedIndex shows its indicator
 * view, dark text and a white background; every other row hides the indicator and gets grey text
 * on a grey background. A tap reports the position to the OnCategorySelectedListener, then calls
 * setSelectedIndex, which rebinds the whole list so the old tab is unmarked. Without a listener,
 * taps change nothing.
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

public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.CategoryTabHolder> {

    private List<CategoryB> categories;
    private OnCategorySelectedListener listener;
    /**
     * 0 marks the first tab on first display; an index outside the list marks no tab.
     */
    private int selectedIndex = 0;


    @Override
    public void onBindViewHolder(CategoryTabHolder holder, int position) {
        bindTab(holder, position);
    }

    @Override
    public CategoryTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    public CategoryTabAdapter(List<CategoryB> categories, OnCategorySelectedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public CategoryTabHolder createTabHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_tab, parent, false);
        return new CategoryTabHolder(root);
    }

    public void bindTab(CategoryTabHolder holder, final int position) {
        CategoryB category = categories.get(position);
        // Every style attribute is set in both branches because a recycled holder carries the look
        // of the tab it showed last. INVISIBLE keeps the indicator's space, so marked and unmarked
        // rows lay out alike.
        if (selectedIndex == position) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.contentView.setTextColor(Color.parseColor("#2D2D2D"));
            holder.contentView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.selectView.setVisibility(View.INVISIBLE);
            holder.contentView.setTextColor(Color.parseColor("#565A5C"));
            holder.contentView.setBackgroundColor(Color.parseColor("#F6F6F6"));
        }
        // The listener gets the position first; setSelectedIndex afterwards restyles the rows.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategorySelected(position);
                    setSelectedIndex(position);
                }
            }
        });
        // Styling and click binding come before this check, so an empty category still yields a
        // working, correctly marked tab without new text.
        if (ChatUtils.isEmpty(category)) {
            return;
        }
        if (!ChatUtils.isEmpty(category.getName())) {
            holder.contentView.setText(category.getName());
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the two whose state changed; moving from
     * tab 0 to tab 2 restyles both and rebinds the rest unchanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    class CategoryTabHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView selectView;

        public CategoryTabHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            selectView = (TextView) itemView.findViewById(R.id.tv_select);

        }


    }
}
