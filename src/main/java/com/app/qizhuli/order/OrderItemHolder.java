/*
 * Fills one order row from an OrderIndexB: product thumbnail through ImageLoader, name, spec text,
 * price, quantity, and a tip that appears only for statuses 30 and 40. Tapping the row opens the
 * product's detail page through AppController, and for those two statuses tapping the price calls
 * the subclass's onDetailClick. All binding happens in the constructor, so each bind needs a new
 * instance; a null order leaves the view untouched.
 */
package com.app.qizhuli.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.OrderIndexB;
import com.app.qzl.R;
import com.app.widget.CircleImageView;

/**
 * 订单item
 * */
public abstract class OrderItemHolder {

    /**
     * Each instance builds its own loader, so one is created per bound row.
     */
    private ImageLoader imageLoader = new ImageLoader(0);
    public OrderItemHolder(View parentView, final OrderIndexB order) {
        if (order != null) {
            CircleImageView orderUrl = (CircleImageView) parentView.findViewById(R.id.img_order_url);
            TextView orderName = (TextView) parentView.findViewById(R.id.txt_order_name);
            TextView orderColor = (TextView) parentView.findViewById(R.id.txt_order_color);
            TextView orderAmount = (TextView) parentView.findViewById(R.id.txt_order_amount);
            TextView orderNums = (TextView) parentView.findViewById(R.id.txt_order_nums);
            TextView orderTips = (TextView) parentView.findViewById(R.id.txt_order_tips);
            // Empty or zero fields are skipped rather than cleared, so a reused view keeps the
            // previous order's value for them; an amount of 0 leaves the old price showing.
            if (!TextUtils.isEmpty(order.getProduct_icon_small())) {
                imageLoader.displayImage(order.getProduct_icon_small(),orderUrl);
            }
            if (!TextUtils.isEmpty(order.getProduct_name())) {
                orderName.setText(order.getProduct_name());
            }

            if (!TextUtils.isEmpty(order.getAttribute_name())) {
                orderColor.setText("规格 :" + order.getAttribute_name());
            }
            if (order.getAmount() > 0) {
                orderAmount.setText("\u00A5" + ChatUtils.formatPrice(order.getAmount()));
            }
            if (order.getNum() > 0) {
                orderNums.setText("x" + order.getNum());
            }
            int status = order.getStatus();
            // The detail click is bound only for statuses 30 and 40. Other statuses hide the tip
            // and clear the click a reused view had.
            if (status == 30 || status == 40) {
                orderTips.setVisibility(View.VISIBLE);
                orderAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDetailClick();
                    }
                });
            } else {
                orderTips.setVisibility(View.INVISIBLE);
                orderAmount.setOnClickListener(null);
                orderAmount.setClickable(false);
            }

            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id is read at click time from the order captured at construction
                    // and narrowed to int by the cast.
                    int productId = (int) order.getProduct_id();
                    AppController.getInstance().openProductDetail(productId);
                }
            });

        }

    }

    /**
     * Called only from the price tap, which is bound for statuses 30 and 40.
     */
    public abstract void onDetailClick();


}
