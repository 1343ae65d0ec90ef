/*
 * Shows brands in a RecyclerView, each row with a name and a small image, and opens the product
 * list filtered by that brand when a row is tapped. The list passed to the constructor is held as
 * is, not copied, so the count and rows follow that list. No method here calls
 * notifyDataSetChanged. Each bind clears fields that have no data, so a recycled row shows nothing
 * from its previous brand.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.BrandsB;
import com.app.qzl.R;
import com.bumptech.glide.Glide;
import com.app.widget.CircleImageView;

import java.util.List;

/**
 * 品牌列表
 */
public class BrandAdapter extends RecyclerView.Adapter{

    private Context context ;

    /**
     * Held by reference. getItemCount returns 0 whenever ChatUtils.isEmpty reports it empty.
     */
    private List<BrandsB> brands ;

    private ImageLoader imageLoader ;

    public BrandAdapter(Context context,List<BrandsB> brands){
        this.context = context ;

        this.brands = brands ;
        imageLoader = new ImageLoader(0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBrand((BrandViewHolder)holder, position);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBrandHolder(parent,viewType) ;
    }

    public @NonNull BrandViewHolder createBrandHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brands_list,parent,false) ;

        return new BrandViewHolder(itemView) ;
    }

    public void bindBrand(@NonNull BrandViewHolder holder, int position) {

        final BrandsB brand = brands.get(position) ;

        // A null entry binds nothing, leaving the holder's existing contents and listener in
        // place.
        if (brand != null){
            if (!TextUtils.isEmpty(brand.getName())){
                holder.nameText.setText(brand.getName());
            }else{
                holder.nameText.setText("");
            }
            if (!TextUtils.isEmpty(brand.getImage_small_url())){
                // Loads the small image URL, with img_default as the placeholder.
                imageLoader.display(brand.getImage_small_url(),holder.brandImage , R.drawable.img_default);
            }else{
                // Without a URL, the Glide load for this view is cleared, so a recycled row does
                // not keep the previous brand's picture.
                Glide.clear(holder.brandImage);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the brand id is set on the filter before the product list is opened.
                    FilterParam filter = new FilterParam();
                    filter.setBrandId(brand.getId());
                    AppController.getInstance().openProductList(filter);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ChatUtils.isEmpty(brands)?0:brands.size();
    }

    class BrandViewHolder extends RecyclerView.ViewHolder{

        private View rootView ;

        private TextView nameText ;

        private CircleImageView brandImage ;

        public BrandViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_brand_name) ;
            brandImage = (CircleImageView)itemView.findViewById(R.id.iv_brand_name) ;
            brandImage.setSize(50,50);
        }
    }
}
