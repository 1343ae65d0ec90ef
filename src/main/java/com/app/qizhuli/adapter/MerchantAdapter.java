/*
 * Shows merchants in a RecyclerView. The adapter keeps its own list, filled by the constructor and
 * grown by addData. Each row shows name, level, login, auth text and creation time, and a row
 * click reports its merchant to the listener.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.MerchantsB;
import com.app.qizhuli.activity.MerchantActivity;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户列表适配器
 */
public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.MerchantHolder> {

    public interface OnMerchantClickListener {
        void onMerchantClick(MerchantsB merchant);
    }

    private Context context;
    /**
     * Owned by the adapter; the constructor copies the given list into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<MerchantsB> merchants = new ArrayList<MerchantsB>();
    private OnMerchantClickListener listener;

    /**
     * A null list starts the adapter empty.
     */
    public MerchantAdapter(Context context, List<MerchantsB> merchants, OnMerchantClickListener listener) {
        this.context = context;
        this.listener = listener;
        if (merchants != null) {
            this.merchants.addAll(merchants);
        }
    }

    /**
     * Appends a page and redraws every row with notifyDataSetChanged; a null list changes nothing.
     */
    public void addData(List<MerchantsB> list) {
        if (list != null) {
            merchants.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    @Override
    public MerchantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MerchantHolder(LayoutInflater.from(context).inflate(R.layout.item_merchant, parent, false));
    }

    @Override
    public void onBindViewHolder(MerchantHolder holder, int position) {
        final MerchantsB merchant = merchants.get(position);
        holder.nameText.setText(merchant.getMerchant_name());
        holder.levelText.setText(levelName(merchant.getMember_level()));
        holder.accountText.setText(merchant.getLogin_name());
        holder.authText.setText(merchant.getMerchant_auth_text());
        holder.timeText.setText(merchant.getCreated_at_text());
        // A new listener is set on every bind and captures this position's merchant, so a recycled
        // row always reports the merchant it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMerchantClick(merchant);
            }
        });
    }

    /**
     * Maps member_level to a label: LEVEL_GOLD and LEVEL_DIAMOND get their own strings, and any
     * other value, an unknown one included, reads as a standard merchant.
     */
    private String levelName(int level) {
        if (level == MerchantActivity.LEVEL_GOLD) {
            return context.getString(R.string.app_gold_merchant);
        } else if (level == MerchantActivity.LEVEL_DIAMOND) {
            return context.getString(R.string.app_diamond_merchant);
        }
        return context.getString(R.string.app_stand_merchant);
    }

    static class MerchantHolder extends RecyclerView.ViewHolder {
        TextView nameText, levelText, accountText, authText, timeText;

        /**
         * Looks its five text views up once, so onBindViewHolder only sets text.
         */
        MerchantHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_merchant_name);
            levelText = (TextView) itemView.findViewById(R.id.tv_merchant_level);
            accountText = (TextView) itemView.findViewById(R.id.tv_merchant_login);
            authText = (TextView) itemView.findViewById(R.id.tv_merchant_auth);
            timeText = (TextView) itemView.findViewById(R.id.tv_merchant_time);
        }
    }
}
