/*
 * Binds product cells showing an image at a caller-given height, the name, gold and standard
 * member prices, a struck-through list price and the sales count. Each bind forces the image to
 * full width and itemHeight pixels, then loads it through ImageLoader with 8dp rounding on the top
 * corners, or clears any Glide load when there is no url. A tap on a cell reports its position to
 * the OnCategorySelectedListener.
 */
package com.app.qizhuli.category.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.imageconfig.ImageOptions;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.ProductB;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qzl.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

    private Context context;
    private List<ProductB> products;
    private OnCategorySelectedListener listener;
    /**
     * Pixel height applied to every product image, so all cells share one image height whatever
     * the picture's shape.
     */
    private int itemHeight;
    private ImageLoader imageLoader;

    public ProductAdapter(Context context, List<ProductB> products, OnCategorySelectedListener listener, int itemHeight) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.itemHeight = itemHeight;
        // One loader serves every row of this adapter.
        imageLoader = new ImageLoader(0);
    }

    @Override
    public  ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent, viewType);
    }


    public ProductHolder createProductHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        bindProduct(holder, position);
    }


    public void bindProduct(ProductHolder holder, final int position) {
        final ProductB product = products.get(position);
        if (ChatUtils.isEmpty(product)) {
            return;
        }
        // The cast requires the image's parent in item_goods to be a RelativeLayout; any other
        // parent makes this throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.productImage.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = itemHeight;
        holder.productImage.setLayoutParams(params);

        if (!ChatUtils.isEmpty(product.getImage_url())) {
            // The 8dp radius is converted to device pixels and applied to the top corners only;
            // img_default2 is passed as the default drawable.
            imageLoader.displayWithCorner(product.getImage_url(),holder.productImage,ChatUtils.dp2px(context, 8.0F),ImageOptions.Position.TOP, R.drawable.img_default2,null);
        } else {
            // Clearing cancels any pending load into this view and drops the picture a recycled
            // holder showed, so a product without a url does not show another product's image.
            Glide.clear(holder.productImage);
        }
        if (!ChatUtils.isEmpty(product.getName())) {
            holder.titleView.setText(product.getName());
        } else {
            // Set to empty explicitly so a recycled row does not keep the previous product's name.
            holder.titleView.setText("");
        }
        // Appending "" makes the argument a String; an int passed straight to setText would be
        // read as a string resource id.
        holder.goldPriceView.setText(product.getGold_member_amount()+"");
        holder.standardPriceView.setText(product.getStandard_member_amount()+"");
        // The currency sign and a space precede the amount, e.g. "¥ 120".
        holder.priceView.setText("\u00A5 " + product.getAmount());
        // The sales_volume label, a colon, then the count, e.g. label + ":" + 35.
        holder.numberView.setText(context.getResources().getString(R.string.sales_volume) + ":" + product.getSale_num());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so the adapter needs a non-null
                // listener or a tap throws NullPointerException.
                listener.onCategorySelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private ImageView productImage;
        private TextView titleView;
        private TextView goldPriceView;
        private TextView standardPriceView;
        private TextView priceView;
        private TextView numberView;

        public ProductHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            productImage = (ImageView) itemView.findViewById(R.id.iv_img);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            goldPriceView = (TextView) itemView.findViewById(R.id.tv_gold_price);
            standardPriceView = (TextView) itemView.findViewById(R.id.tv_standard_price);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            // The strike-through is added once per holder, so every bound row shows the list price
            // crossed out.
            priceView.getPaint().setFlags(priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
