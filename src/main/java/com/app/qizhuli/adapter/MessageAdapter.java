/*
 * Lists system messages in a RecyclerView from a list the caller passes in; appendMessages grows
 * that list, and onBindViewHolder shows each message's type text, time text and content.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.SysNotifyChatB;
import com.app.qizhuli.presenter.SysnotifyChatPresenter;
import com.app.qzl.R;

import java.util.List;

/**
 * The official messages: type, time and content of each.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy, so appendMessages also changes the list the caller
     * holds, and outside changes show up at the next redraw.
     */
    private List<SysNotifyChatB> messages;

    public MessageAdapter(Context context, List<SysNotifyChatB> messages, SysnotifyChatPresenter presenter) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Adds the next page's messages after those shown.
     */
    public void appendMessages(List<SysNotifyChatB> more) {
        // notifyDataSetChanged redraws every row, not only the appended ones.
        messages.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Each bind sets all three fields, so a recycled row keeps nothing from its previous
        // message.
        SysNotifyChatB message = messages.get(position);
        holder.typeText.setText(message.getType_text());
        holder.timeText.setText(message.getCreated_at_text());
        holder.contentText.setText(message.getContent());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView timeText;
        private TextView contentText;

        /**
         * Finds the three text views once per holder; binding then only sets their text.
         */
        MessageHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_message_type);
            timeText = (TextView) itemView.findViewById(R.id.tv_message_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_message_content);
        }
    }
}
