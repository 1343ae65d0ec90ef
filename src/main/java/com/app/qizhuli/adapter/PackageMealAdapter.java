/*
 * Binds each package of a shared list to a row showing its image, name, product count and amount,
 * and passes the row's index to an OnCategorySelectedListener on tap. onCreateViewHolder inflates
 * item_package_meal, and PackageViewHolder looks up the four views once. onBindViewHolder then
 * fills them from packages.get(position). Because the list is not copied, a caller that changes it
 * must notify the adapter itself.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.ProductPackageB;
import com.app.presenter.ImageLoader;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qzl.R;

import java.util.List;

/**
 * 套餐列表. The caller's list is kept by reference; a row tap reports the row's index in it.
 */
public class PackageMealAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ProductPackageB> packages;
    private OnCategorySelectedListener listener;
    /**
     * One loader shared by all rows, built with img_default.
     */
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default);

    public PackageMealAdapter(Context context, List<ProductPackageB> packages, OnCategorySelectedListener listener) {
        this.context = context;
        this.packages = packages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // packages must be non-null here, since its size is read directly.
        return packages.size();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_package_meal, parent, false);
        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PackageViewHolder packageHolder = (PackageViewHolder) holder;
        ProductPackageB item = packages.get(position);
        imageLoader.displayImage(item.getImage_url(), packageHolder.image);
        packageHolder.nameText.setText(item.getName());
        // A null product list counts as zero, giving "共0种商品"; a package with three products gives
        // "共3种商品".
        packageHolder.numText.setText("共" + (item.getProducts() == null ? 0 : item.getProducts().size()) + "种商品");
        // The amount is written in its string form after the yuan sign, with no formatting.
        packageHolder.amountText.setText("¥" + item.getAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound, which is an index into
                // packages.
                listener.onCategorySelected(position);
            }
        });
    }

    /**
     * Holds the row's views so that binding does no findViewById lookups.
     */
    private static class PackageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private TextView numText;
        private TextView amountText;

        PackageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
        }
    }
}
