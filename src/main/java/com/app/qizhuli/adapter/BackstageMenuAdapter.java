/*
 * Backs a menu whose icons and labels come from two parallel resource arrays, loaded once in the
 * constructor. The number of rows is set from outside with setCount, which also refreshes the
 * view. Before that call the count is zero and nothing is shown. With a count of 3 each row shows
 * its own icon and label; with any other count every row shows the third entry.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.helper.ChatUtils;
import com.app.qzl.R;

public class BackstageMenuAdapter extends BaseAdapter{

    private Context context ;

    private int[] icons ;

    private String[] labels ;

    /**
     * Row count. It stays 0 until setCount is called.
     */
    private int count ;

    public void setCount(int count){
        this.count = count ;
        this.notifyDataSetChanged();
    }


    public BackstageMenuAdapter(Context context){
        this.context = context ;
        loadResources() ;
    }

    private void loadResources(){
        // Icons and labels are matched by index, so the two arrays must keep the same order. Both
        // need at least three entries for getView.
        icons = ChatUtils.getIntArray(R.array.arrays_backstage_mune_icon) ;
        labels = context.getResources().getStringArray(R.array.arrays_backstage_mune_str) ;
    }

    @Override
    public int getCount()
    {
        return count ;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the icon resource id, not a label.
        return icons[position] ;
    }

    @Override
    public long getItemId(int position)
    {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MenuViewHolder menuViewHolder = null ;
        if (ChatUtils.isNull(convertView)){
            menuViewHolder = new MenuViewHolder() ;
            convertView = menuViewHolder.rootView ;
            convertView.setTag(menuViewHolder) ;
        }else{
            menuViewHolder = (MenuViewHolder)convertView.getTag() ;
        }

        // Example: a count of 3 gives rows 0, 1 and 2 from entries 0, 1 and 2. A count of 1 gives
        // one row using entry 2.
        if (count == 3){
            menuViewHolder.iconView.setImageResource(icons[position]);
            menuViewHolder.labelView.setText(labels[position]);

        }else{
            menuViewHolder.iconView.setImageResource(icons[2]);
            menuViewHolder.labelView.setText(labels[2]);
        }

        return convertView;
    }

    private class MenuViewHolder
    {
        private View rootView  ;

        private ImageView iconView ;

        private TextView labelView ;

        MenuViewHolder(){
            rootView = LayoutInflater.from(context).inflate(R.layout.item_backstage_menu,null) ;
            iconView = (ImageView)rootView.findViewById(R.id.iv_backstage_menu) ;
            labelView = (TextView)rootView.findViewById(R.id.tv_backstage_menu) ;
        }


    }
}
