/*
 * Binds a list of bank cards into RecyclerView rows. Each row is either an add-card button or a
 * card face, chosen per entry by isHaved(). The three user actions (add, remove, select) are
 * abstract, so a subclass supplies what happens and calls setCards and setDefaultCard to update
 * the rows. Card faces cycle through three backgrounds and matching badge colors by position, and
 * the phone number is shown with its middle digits masked. Each data change calls
 * notifyDataSetChanged, so all rows rebind and their listeners capture current positions.
 */
package com.app.qizhuli.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.BankCardsB;
import com.app.qzl.R;
import com.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡Adapter
 */
public abstract class BankCardAdapter extends RecyclerView.Adapter {

    /**
     * Owned list filled by setCards; the entries of a caller's list are copied into it.
     */
    private List<BankCardsB> cards = new ArrayList<BankCardsB>();

    private int[] bgDrawables = new int[]{
            R.drawable.shape_bankcard_1,
            R.drawable.shape_bankcard_2,R.drawable.shape_bankcard_3} ;

    /**
     * ARGB ints paired with bgDrawables by index, so the badge color always matches the background
     * picked for the same row.
     */
    private int[] badgeColors = new int[]{0xFF019185,0xFF5B9FD6,0xFFFE5363} ;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a BankCardViewHolder from
        // createCardHolder.
        bindCard( (BankCardViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent,viewType);
    }

    public void setCards(List<BankCardsB> cs){
        // Clearing and then adding means setCards replaces the cards. The argument must not be
        // null.
        if (cards.size() > 0){
            cards.clear();
        }

        cards.addAll(cs) ;

        this.notifyDataSetChanged();

    }


    public BankCardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bankcards,parent,false) ;

        return new BankCardViewHolder(itemView) ;
    }

    public void bindCard(BankCardViewHolder holder, final int position) {

        final BankCardsB card = cards.get(position) ;
        // When isHaved() is true, the row shows only the add-card layout and wires it to
        // onAddCardClick. When it is false, the row shows the card face.
        if (card.isHaved()){
            holder.layout_add_view.setVisibility(View.VISIBLE);
            holder.layout_card_view.setVisibility(View.GONE);

            holder.layout_add_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddCardClick();
                }
            });

        }else{
            holder.layout_add_view.setVisibility(View.GONE);
            holder.layout_card_view.setVisibility(View.VISIBLE);

            // Rows cycle through three styles: positions 0, 3 and 6 use style 0, position 4 uses
            // style 1, and position 5 uses style 2.
            int index = position%3 ;
            holder.imageBg.setImageResource(bgDrawables[index]);
            LogUtil.d("wzc" , "index=" + index);

            if (!TextUtils.isEmpty(card.getName())){
                holder.bankNameText.setText(card.getName());
            }else{
                holder.bankNameText.setText("");
            }

            // An is_default value of 1 shows the badge tinted with this row's color. Any other
            // value hides it.
            if (card.getIs_default() == 1){
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.badgeText.setTextColor(badgeColors[index]);
                holder.badgeText.setText("默认");
            }else{
                holder.badgeText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(card.getMobile())){
                StringBuilder phone = new StringBuilder(card.getMobile());
                // Characters 3 to 6 are replaced, so "12345678901" becomes "123****8901". The
                // number needs at least three characters, or replace throws.
                phone.replace(3,7,"****");
                holder.phoneText.setText("手机号码: " + phone.toString());
            }else{
                holder.phoneText.setText("");
            }

            holder.removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound position and the card's id; the subclass decides what
                    // removal does.
                    onRemoveCard(position,card.getId());
                }
            });

            if (!TextUtils.isEmpty(card.getAccount())){
                holder.cardNumberText.setText(card.getAccount());
            }else{
                holder.cardNumberText.setText("");
            }

            holder.layout_card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position, the id and the current default flag, so the subclass
                    // can tell whether the card is already the default.
                    onCardSelect(position, card.getId(), card.getIs_default());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return cards.size() ;
    }

    /**
     * Clears the first card marked default, then marks the given position. With card 0 as default
     * and position 2, card 0 becomes 0 and card 2 becomes 1, leaving one default when there was at
     * most one before.
     */
    public void setDefaultCard(int position){
        for(BankCardsB item:cards){
            if(item.getIs_default()  == 1){
                item.setIs_default(0);
                break;
            }
        }
        BankCardsB item = cards.get(position);
        item.setIs_default(1);
        this.notifyDataSetChanged();
    }

    class BankCardViewHolder extends RecyclerView.ViewHolder {

        //添加按钮
        private View layout_add_view ;
        //银行卡视图
        private View layout_card_view ;
        //背景图片
        private ImageView imageBg ;
        //银行名字
        private TextView bankNameText ;
        //徽章
        private TextView badgeText ;

        //删除按钮
        private TextView removeText ;
        //手机
        private TextView phoneText ;

        //银行卡号
        private TextView cardNumberText ;


        public BankCardViewHolder(View itemView) {
            super(itemView);
            layout_add_view = itemView.findViewById(R.id.layout_add_view) ;
            layout_card_view = itemView.findViewById(R.id.layout_card_view);
            imageBg = (ImageView)itemView.findViewById(R.id.img_bg) ;
            bankNameText = (TextView)itemView.findViewById(R.id.txt_bank_card) ;
            badgeText = (TextView)itemView.findViewById(R.id.txt_card_badge) ;
            removeText = (TextView)itemView.findViewById(R.id.txt_remove_card) ;
            phoneText = (TextView)itemView.findViewById(R.id.txt_phone);
            cardNumberText = (TextView)itemView.findViewById(R.id.txt_card_number) ;
        }
    }

    protected abstract void onAddCardClick();

    protected abstract void onRemoveCard(int position , int cardId);

    protected abstract void onCardSelect(int position , int cardId , int isDefault);

}
