/*
 * Shows each category as a card with a title, an "all" link and a nested three-column grid of its
 * sub-categories. Tapping the link or a grid cell builds a CategorySelection and passes it to
 * AppController.getInstance().openProductList. The outer adapter inflates item_category_content
 * per row and, on each bind, creates a private SubCategoryAdapter over that category's
 * sub-category list. Both adapters keep the Context passed in, and the inner one uses it for Glide
 * image loads. Both hold their lists by reference, so a change to a list must be followed by a
 * notify call on the adapter.
 */
package com.app.qizhuli.category.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.entity.CategorySelection;
import com.app.controller.AppController;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.CategoryB;
import com.app.model.protocol.bean.SubCategoriesB;
import com.app.qzl.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHeaderHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount and bindHeader index straight into it, so row positions
     * follow whatever the caller keeps in this list.
     */
    private List<CategoryB> categories;

    public CategoryAdapter(Context context, List<CategoryB> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public CategoryHeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    /**
     * The holder it returns already carries a 3-column GridLayoutManager, so bindHeader only has
     * to swap the grid's adapter.
     */
    public CategoryHeaderHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new CategoryHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_content, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHeaderHolder holder, int position) {
        bindHeader(holder, position);
    }


    public void bindHeader(CategoryHeaderHolder holder, int position) {
        // When ChatUtils.isEmpty treats the entry as empty, the method returns early and the row
        // keeps whatever a recycled holder showed before.
        final CategoryB category = categories.get(position);
        if (ChatUtils.isEmpty(category)) {
            return;
        }
        // A new sub-adapter is built on every bind; a category without sub-categories gets none.
        if (!ChatUtils.isEmpty(category.getSub_categories())) {
            SubCategoryAdapter adapter = new SubCategoryAdapter(context, category.getSub_categories());
            holder.typeList.setAdapter(adapter);
        } else {
            // Clearing the adapter stops a recycled holder from still showing the previous
            // category's sub-categories.
            holder.typeList.setAdapter(null);
        }
        // An empty name leaves the old text in place rather than blanking it.
        if (!ChatUtils.isEmpty(category.getName())) {
            holder.titleView.setText(category.getName());
        }
        // The listener captures this bind's category. The selection gets only the parent id and
        // name, with no category id, unlike a sub-category tap.
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategorySelection selection = new CategorySelection();
                selection.setParentId(category.getId());
                selection.setName(category.getName());
                AppController.getInstance().openProductList(selection);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the three views once per inflated row and fixes the grid at 3 spans, so rebinding
     * never recreates the layout manager.
     */
    class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView allView;
        private RecyclerView typeList;

        public CategoryHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            allView = (TextView) itemView.findViewById(R.id.tv_all);
            typeList = (RecyclerView) itemView.findViewById(R.id.rv_type);
            typeList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));

        }

    }

    /**
     * Adapter for one category's grid; a new instance is made on every outer bind, over that
     * category's sub-category list.
     */
    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder> {

        private Context context;
        private List<SubCategoriesB> subCategories;

        public SubCategoryAdapter(Context context, List<SubCategoriesB> subCategories) {
            this.context = context;
            this.subCategories = subCategories;
        }


        @Override
        @NonNull
        public SubCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createSubHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull SubCategoryHolder holder, int position) {
            bindSubHolder(holder, position);
        }


        @NonNull
        public SubCategoryHolder createSubHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_type, parent, false);
            return new SubCategoryHolder(root);
        }


        public void bindSubHolder(@NonNull SubCategoryHolder holder, int position) {
            final SubCategoriesB subCategory = subCategories.get(position);
            if (ChatUtils.isEmpty(subCategory)) {
                return;
            }
            if (!ChatUtils.isEmpty(subCategory.getName())) {
                holder.typeName.setText(subCategory.getName());
            }
            // With no small image url no load starts, so the ImageView keeps what it showed.
            // img_default is shown while loading and again if the load fails.
            if (!ChatUtils.isEmpty(subCategory.getImage_small_url())) {
                Glide.with(context).load(subCategory.getImage_small_url()).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(holder.typeImage);
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ids are set here: parent_id from the sub-category and its own id as the
                    // category id, together with its name.
                    CategorySelection selection = new CategorySelection();
                    selection.setParentId(subCategory.getParent_id());
                    selection.setCategoryId(subCategory.getId());
                    selection.setName(subCategory.getName());
                    AppController.getInstance().openProductList(selection);
                }
            });


        }


        @Override
        public int getItemCount() {
            return subCategories.size();
        }


        /**
         * Resolves the cell's root, image and name views once when the cell is inflated.
         */
        class SubCategoryHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rootLayout;
            private ImageView typeImage;
            private TextView typeName;

            public SubCategoryHolder(View itemView) {
                super(itemView);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
                typeImage = (ImageView) itemView.findViewById(R.id.img_type);
                typeName = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }


    }


}
