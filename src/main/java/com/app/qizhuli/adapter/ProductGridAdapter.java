/*
 * Fills a grid cell per product with a square top-rounded image, name, gold and standard member
 * prices, a struck-through amount and the sales count. getView reuses the ProductHolder stored in
 * a recycled cell's tag, or inflates item_goods and builds one. A tap builds a FilterParam holding
 * only the product id and hands it to OnProductClickListener. The caller fixes the cell width in
 * pixels when it creates the adapter.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.helper.ChatUtils;
import com.app.imageconfig.ImageOptions;
import com.app.model.protocol.bean.ProductB;
import com.app.param.FilterParam;
import com.app.presenter.ImageLoader;
import com.app.qzl.R;

import java.util.List;

/**
 * The product grid of one home category row. A tap hands a FilterParam with the product id to the
 * listener.
 */
public class ProductGridAdapter extends BaseAdapter {

    /**
     * Receives the filter built for the tapped product; the listener decides what to open with it.
     */
    public interface OnProductClickListener {
        void onProductClick(FilterParam filter);
    }

    private Context context;
    private List<ProductB> products;
    private OnProductClickListener listener;
    /**
     * Width of one cell in pixels; the image is as high as it is wide.
     */
    private int itemWidth;
    private ImageLoader imageLoader = new ImageLoader(0);

    public ProductGridAdapter(Context context, List<ProductB> products, OnProductClickListener listener, int itemWidth) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // A list that ChatUtils.isEmpty treats as empty gives zero cells, so getView and getItem
        // are never asked for a row.
        return ChatUtils.isEmpty(products) ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder holder;
        // On first inflation the holder is stored as the view's tag; on reuse it is read back,
        // which saves the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
            holder = new ProductHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        final ProductB product = products.get(position);
        // Edits the image's layout params in place so its height equals the cell width; for
        // example, an itemWidth of 300 px gives a 300 × 300 image.
        holder.productImage.getLayoutParams().height = itemWidth;
        // The corner radius of 8 dp is converted to pixels for the screen density, and
        // ImageOptions.Position.TOP and img_default2 are passed along for this image.
        imageLoader.displayWithCorner(product.getImage_url(), holder.productImage, ChatUtils.dp2px(context, 8.0F),
                ImageOptions.Position.TOP, R.drawable.img_default2, null);
        holder.titleView.setText(product.getName());
        // Concatenating with "" makes a String, so setText takes the value as text whatever type
        // the getter returns.
        holder.goldPriceView.setText(product.getGold_member_amount() + "");
        holder.standardPriceView.setText(product.getStandard_member_amount() + "");
        holder.priceView.setText("\u00A5 " + product.getAmount());
        // The label comes from the sales_volume resource, followed by a colon and the sale count;
        // for example, label L and 12 sales give "L:12".
        holder.numberView.setText(context.getResources().getString(R.string.sales_volume) + ":" + product.getSale_num());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new filter carrying only the product id is built on every tap.
                FilterParam filter = new FilterParam();
                filter.setId(product.getId());
                listener.onProductClick(filter);
            }
        });
        return convertView;
    }

    private class ProductHolder {
        private ImageView productImage;
        private TextView titleView, goldPriceView, standardPriceView, priceView, numberView;

        ProductHolder(View itemView) {
            productImage = (ImageView) itemView.findViewById(R.id.iv_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            goldPriceView = (TextView) itemView.findViewById(R.id.tv_gold_price);
            standardPriceView = (TextView) itemView.findViewById(R.id.tv_standard_price);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            // Adds the strike-through flag to the paint's existing flags, so the other flags stay
            // set. This is done once per holder, and recycled cells keep the flag.
            priceView.getPaint().setFlags(priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
