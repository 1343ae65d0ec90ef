/*
 * Shows the user's withdrawal rows with a bank-and-account title, a status, a time and an amount.
 * setHistories asks the presenter's isRefreshing whether to clear the old rows before appending. A
 * refresh therefore replaces the list, and a further page extends it. The presenter must have its
 * refresh state set before it passes a page in.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.WithdrawHistoryB;
import com.app.qizhuli.presenter.WithdrawHistoryPresenter;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's withdrawals. A refresh replaces the rows; a further page is appended.
 */
public class WithdrawHistoryAdapter extends RecyclerView.Adapter<WithdrawHistoryAdapter.HistoryHolder> {

    private Context context;
    private WithdrawHistoryPresenter presenter;
    /**
     * The adapter's own list, which accumulates pages; entries are copied in from each page.
     */
    private List<WithdrawHistoryB> histories = new ArrayList<WithdrawHistoryB>();

    public WithdrawHistoryAdapter(Context context, WithdrawHistoryPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void setHistories(List<WithdrawHistoryB> list) {
        // While refreshing, the old rows are dropped so the new page becomes the whole list.
        if (presenter.isRefreshing()) {
            histories.clear();
        }
        // list must be non-null, since addAll is called on it directly.
        histories.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        WithdrawHistoryB history = histories.get(position);
        // Wraps the end-number label and account in full-width parentheses after the bank name;
        // bank B and account 1234 give "B（<label>1234）".
        holder.titleText.setText(history.getBank_name() + "（" + context.getString(R.string.txt_withdrawal_end_num)
                + history.getAccount() + "）");
        // The info line shows the withdrawal's status text.
        holder.infoText.setText(history.getStatus_text());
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
