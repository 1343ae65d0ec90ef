/*
 * Lists logistics tracking entries in a RecyclerView, each with a text, a time and a node icon.
 * Entries only accumulate: addLogistics appends and refreshes, and nothing here removes them. The
 * first row is styled as the current node, with the icon selected and both texts in the highlight
 * color. Every other row uses the plain color.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.LogisticsInfoB;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流内容列表适配器
 */

public class LogisticsContentAdapter extends RecyclerView.Adapter{
    /**
     * Owned list; entries from addLogistics are appended to it.
     */
    private List<LogisticsInfoB> logistics = new ArrayList<LogisticsInfoB>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder , int position){
        bindLogisticsItem((LogisticsViewHolder)holder , position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent , int viewType){
        return createLogisticsHolder(parent , viewType);
    }


    /**
     * The context is not kept; rows inflate from the parent's context.
     */
    public LogisticsContentAdapter(Context context){

    }


    @NonNull
    public LogisticsViewHolder createLogisticsHolder(@NonNull ViewGroup parent , int viewType){
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_info , parent , false);
        return new LogisticsViewHolder(itemView);
    }

    public void bindLogisticsItem(@NonNull LogisticsViewHolder holder , int position){
        LogisticsInfoB info = logistics.get(position);

        // An empty text or time leaves that field as the holder last showed it.
        if (!TextUtils.isEmpty(info.getText())){
            holder.contentText.setText(info.getText());
        }

        if (!TextUtils.isEmpty(info.getTime())){
            holder.timeText.setText(info.getTime());
        }

        // Position 0 gets the selected icon state and 0xFFFF4060 text. Other positions reset both,
        // which matters because holders are reused.
        if (position == 0){
            holder.nodeIcon.setSelected(true);
            holder.contentText.setTextColor(0xFFFF4060);
            holder.timeText.setTextColor(0xFFFF4060);
        }else{
            holder.nodeIcon.setSelected(false);
            holder.contentText.setTextColor(0xFF2D2D2D);
            holder.timeText.setTextColor(0xFF2D2D2D);
        }
    }

    @Override
    public int getItemCount(){
        return logistics.size();
    }

    /**
     * Appends without clearing, so calling it twice with the same entries shows them twice. The
     * argument must not be null.
     */
    public void addLogistics(List<LogisticsInfoB> infos){
        logistics.addAll(infos);
        notifyDataSetChanged();
    }

    public class LogisticsViewHolder extends RecyclerView.ViewHolder{
        private ImageView nodeIcon;
        private TextView contentText;
        private TextView timeText;

        public LogisticsViewHolder(View itemView){
            super(itemView);

            nodeIcon = (ImageView)itemView.findViewById(R.id.img_current);
            contentText = (TextView)itemView.findViewById(R.id.txt_content);
            timeText = (TextView)itemView.findViewById(R.id.txt_timer);

        }
    }
}
