/*
 * Shows home-page category sections in a RecyclerView. Each row has the category name, a
 * non-scrolling grid of that category's products and a "more" link. updateCategories either
 * replaces or appends categories and then refreshes all rows. Binding builds a fresh
 * ProductGridAdapter per row with the span count given at construction. Product taps go to
 * ProductsDetailActivity, and "more" taps open the category page with the category's id and name.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.param.CategoryParam;
import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.CategoriesB;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qzl.R;
import com.app.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter{

    private Context context ;

    /**
     * Owned list that updateCategories fills; the entries of a caller's list are copied into it.
     */
    private List<CategoriesB> categories = new ArrayList<CategoriesB>();

    /**
     * Passed unchanged to every ProductGridAdapter created in bindCategory.
     */
    private  int spanCount ;

    public CategoryAdapter(Context context,int spanCount){
        this.context = context ;

        this.spanCount = spanCount ;
    }

    /**
     * When clear is true the rows are replaced; when false they are appended. With 3 categories,
     * adding 2 gives 5 if clear is false and 2 if it is true. The list must not be null.
     */
    public void updateCategories(boolean clear , List<CategoriesB> cs){

        if (clear && categories.size() > 0){
            categories.clear();
        }

        categories.addAll(cs) ;

        this.notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder)holder,position);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryHolder(parent,viewType);
    }

    public @NonNull CategoryViewHolder createCategoryHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_products_home_page,parent,false) ;
        return new CategoryViewHolder(itemView);
    }

    public void bindCategory(@NonNull CategoryViewHolder holder, int position) {
        final CategoriesB category = categories.get(position) ;

        holder.menuNameText.setText(category.getName());

        //商品列表
        if (!ChatUtils.isEmpty(category.getProducts())){

            // A new product adapter is built on each bind, so a recycled row always shows the
            // products of the category now bound.
            ProductGridAdapter productAdapter = new ProductGridAdapter(context, category.getProducts(), new ProductGridAdapter.OnProductClickListener()
            {

                @Override
                public void onProductClick(FilterParam filter)
                {
                    // This AppController is the navigation one, a different class from the one the
                    // "more" link uses below.
                    com.app.controller.navigation.AppController.getInstance().openPage(ProductsDetailActivity.class,filter);
                }
            },this.spanCount) ;

            holder.productGrid.setAdapter(productAdapter);
        } else {
            // Setting null removes the previous category's products from a recycled row.
            holder.productGrid.setAdapter(null);
        }

        holder.moreText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // firstCid and title come from the tapped category.
                CategoryParam param = new CategoryParam();
                param.setFirstCid(category.getId());
                param.setTitle(category.getName());
                AppController.getInstance().openCategory(param);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categories.size() ;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{

        private View rootView ;

        private View menuNameLayout ;
        //菜单名称
        private TextView menuNameText ;
        //更多按钮
        private TextView moreText ;

        private NoScrollGridView productGrid ;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            menuNameLayout = itemView.findViewById(R.id.rl_menu_name) ;
            menuNameText = (TextView)itemView.findViewById(R.id.tv_menu_name) ;
            moreText = (TextView)itemView.findViewById(R.id.tv_menu_more) ;
            productGrid = (NoScrollGridView)itemView.findViewById(R.id.gv_menu) ;
        }
    }
}
