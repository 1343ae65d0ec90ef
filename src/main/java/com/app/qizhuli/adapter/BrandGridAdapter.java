/*
 * Fills a grid of brand images from a list held by reference; setBrands swaps in a new list and
 * refreshes. Each cell loads its brand's image URL, and tapping a cell opens the product list
 * filtered by that brand's id. Cells are reused through a holder kept in the view tag.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.BrandsB;
import com.app.qzl.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 品牌Adapter
 */
public class BrandGridAdapter extends BaseAdapter
{

    private Context context ;

    private List<BrandsB> brands ;

    /**
     * One loader is shared by all cells of this adapter.
     */
    private ImageLoader imageLoader = new ImageLoader(0) ;

    public BrandGridAdapter(Context context,List<BrandsB> brands){
        this.context = context ;

        this.brands = brands ;
    }

    public void setBrands(List<BrandsB> brands) {
        // Replaces the reference rather than copying entries. getCount returns 0 for a list that
        // ChatUtils.isEmpty reports empty, so getView is then not asked for cells.
        this.brands = brands;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ChatUtils.isEmpty(brands)?0:brands.size();
    }

    public BrandsB getBrand(int position)
    {
        // There is no bounds check here, so position must be below getCount.
        return brands.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getBrand(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BrandGridHolder holder = null ;
        // Without a convertView, a new holder inflates the cell and is stored in its tag. A
        // recycled cell gives its holder back from the tag.
        if (ChatUtils.isNull(convertView)){
            holder = new BrandGridHolder() ;
            convertView = holder.rootView ;
            convertView.setTag(holder) ;
        }else{
            holder = (BrandGridHolder)convertView.getTag() ;
        }

        final BrandsB brand = brands.get(position) ;


        // An empty image URL skips the load and clears a reused cell's picture.
        if (!TextUtils.isEmpty(brand.getImage_url())){
            imageLoader.display(brand.getImage_url(),holder.brandImage,R.drawable.img_default);
        }else{
            Glide.clear(holder.brandImage);
        }



        // The listener is set on the holder's root, which is the same view as convertView.
        holder.rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FilterParam filter = new FilterParam();
                filter.setBrandId(brand.getId());
                AppController.getInstance().openProductList(filter);
            }
        });

        return convertView;
    }


    private class BrandGridHolder
    {
         private View rootView  ;

         private ImageView brandImage ;


        BrandGridHolder(){
            // Inflated with no parent; the grid attaches the returned cell.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_brands_home_page,null) ;
            brandImage = (ImageView)rootView.findViewById(R.id.iv_item_brand) ;
        }


    }
}
