/*
 * Shows the rows of the wallet's balance-change history, each with a type title, an info line, a
 * time and an amount. updateHistories asks the presenter's isSearching whether to replace the rows
 * or append a page to them. The presenter must therefore set that state before a response is
 * handed in. Rows are bound directly from the adapter's own list.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.BalanceHistoriesP;
import com.app.model.protocol.bean.BalanceHistoryB;
import com.app.qizhuli.presenter.BalancePresenter;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the wallet's balance history. A search result replaces the rows; a further page is
 * appended.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.HistoryHolder> {

    private Context context;
    private BalancePresenter presenter;
    /**
     * The adapter's own list, which grows page by page; the response lists are copied into it.
     */
    private List<BalanceHistoryB> histories = new ArrayList<BalanceHistoryB>();

    public WalletHistoryAdapter(Context context, BalancePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void updateHistories(BalanceHistoriesP p) {
        // While a search is in progress, the old rows are dropped so the result replaces them;
        // otherwise the response is appended as a further page.
        if (presenter.isSearching()) {
            histories.clear();
        }
        // A response without a list still triggers a redraw, which leaves the rows unchanged, or
        // empty right after a search.
        if (p.getBalance_change_histories() != null) {
            histories.addAll(p.getBalance_change_histories());
        }
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        BalanceHistoryB history = histories.get(position);
        holder.titleText.setText(history.getFee_type_text());
        StringBuilder info = new StringBuilder();
        // The order id, if non-empty, is followed by two spaces and then the mobile. trim drops
        // the trailing spaces when there is no mobile, so order A1 alone gives "A1", and A1 with
        // mobile M gives "A1  M".
        if (history.getOrder_id() != null && history.getOrder_id().length() > 0) {
            info.append(history.getOrder_id()).append("  ");
        }
        if (history.getMobile() != null) {
            info.append(history.getMobile());
        }
        holder.infoText.setText(info.toString().trim());
        holder.timeText.setText(history.getCreated_at_text());
        holder.amountText.setText(history.getAmount());
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView infoText;
        TextView timeText;
        TextView amountText;

        HistoryHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_history_title);
            infoText = (TextView) itemView.findViewById(R.id.tv_history_info);
            timeText = (TextView) itemView.findViewById(R.id.tv_history_time);
            amountText = (TextView) itemView.findViewById(R.id.tv_history_amount);
        }
    }
}
