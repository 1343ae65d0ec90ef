/*
 * Feeds a ListView of delivery addresses, one row per AddressesInfoB. setAddresses replaces the
 * adapter's own list and refreshes. getView reuses rows through a holder kept in the view tag. It
 * fills every field, writing an empty string or the non-default look when data is missing, so a
 * recycled row shows nothing from its last address. Tapping a row's edit icon either shows a toast
 * or hands that address to AppController.openAddress, depending on the address's can-change flag.
 */
package com.app.qizhuli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址Adapter
 */
public class AddressListAdapter extends BaseAdapter{

    private Context context ;

    /**
     * The context is used to inflate rows and to read string resources.
     */
    public AddressListAdapter(Context context){
        this.context = context ;
    }

    /**
     * Owned list: the entries of a caller's list are copied into it, so later changes to the
     * caller's list do not reach the rows until setAddresses is called again.
     */
    private List<AddressesInfoB> addresses = new ArrayList<AddressesInfoB>();

    /**
     * Clears and then adds all, so the call replaces rather than appends. The argument must not be
     * null, because addAll is called on it.
     */
    public void setAddresses(List<AddressesInfoB> addresses)
    {
        this.addresses.clear();
        this.addresses.addAll(addresses) ;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return addresses.size() ;
    }

    @Override
    public Object getItem(int position)
    {
        return addresses.get(position) ;
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are just positions, so an id does not follow an address when the list changes.
        return position ;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        AddressViewHolder addressViewHolder = null ;
        // A null convertView means there is no row to recycle, so a new holder inflates a fresh
        // row and is stored in its tag. Otherwise the tag gives back the holder built earlier.
        if (ChatUtils.isNull(convertView)){
            addressViewHolder = new AddressViewHolder() ;
            convertView = addressViewHolder.rootView ;
            convertView.setTag(addressViewHolder) ;
        }else{
            addressViewHolder = (AddressViewHolder)convertView.getTag() ;
        }

        // The address is final so that the click listener below can capture it.
        final AddressesInfoB address = addresses.get(position) ;

        if (!TextUtils.isEmpty(address.getReceiver_name())){
            addressViewHolder.receiverNameText.setText(address.getReceiver_name());
        }else{
            addressViewHolder.receiverNameText.setText("");
        }

        if (!TextUtils.isEmpty(address.getMobile())){
            addressViewHolder.mobileText.setText(address.getMobile());
        }else{
            addressViewHolder.mobileText.setText("");
        }

        // The address line is written only when detail, province and city are all non-empty, and
        // is cleared otherwise. The parts are joined after the label with no separators, e.g.
        // province "P", city "C" and detail "D" give label + "PCD".
        if (!TextUtils.isEmpty(address.getAddress_detail()) && !TextUtils.isEmpty(address.getProvince_name())
                && !TextUtils.isEmpty(address.getCity_name())){
            StringBuilder detailBuilder = new StringBuilder(context.getResources().getString(R.string.txt_receiver_address));
            detailBuilder.append(address.getProvince_name())
                    .append(address.getCity_name())
                    .append(address.getAddress_detail());
            addressViewHolder.addressDetailText.setText(detailBuilder.toString());
        }else{
            addressViewHolder.addressDetailText.setText("");
        }

        // Status 1 marks the default address: the badge shows and the icon switches to the pressed
        // image. Any other value hides the badge and uses the plain icon.
        if (address.getDefault_status() == 1){
            addressViewHolder.defaultBadge.setVisibility(View.VISIBLE);
            addressViewHolder.defaultIcon.setImageResource(R.drawable.icon_address_press);
        }else {
            addressViewHolder.defaultBadge.setVisibility(View.GONE);
            addressViewHolder.defaultIcon.setImageResource(R.drawable.icon_address_select_default);
        }

        // A new listener is set on each bind, replacing the one left over from the row's previous
        // address.
        addressViewHolder.editIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Addresses whose can_change flag is false only get a hint toast and are not
                // opened.
                if (!address.isCan_change()){
                    Toast.makeText(context,context.getResources().getString(R.string.txt_hint_revise_address),Toast.LENGTH_SHORT).show();
                }else{
                    AppController.getInstance().openAddress(address);
                }
            }
        });

        return convertView;
    }


    /**
     * Holds a row's views, so getView avoids repeated findViewById lookups on recycled rows.
     */
    private class AddressViewHolder
    {
         private View rootView  ;

        private ImageView defaultIcon ;

        private TextView receiverNameText ;

        private TextView mobileText ;

        private TextView defaultBadge ;

        private TextView addressDetailText ;

        private ImageView editIcon ;

        AddressViewHolder(){
            // Inflated without a parent, so the row is not attached here; the ListView attaches
            // the returned view.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_address_list,null) ;

            defaultIcon = (ImageView)rootView.findViewById(R.id.iv_address_press) ;

            receiverNameText = (TextView)rootView.findViewById(R.id.tv_receiver_name) ;

            mobileText = (TextView)rootView.findViewById(R.id.tv_receiver_mobile) ;

            defaultBadge = (TextView)rootView.findViewById(R.id.tv_default) ;

            addressDetailText = (TextView)rootView.findViewById(R.id.tv_address_detail) ;

            editIcon = (ImageView)rootView.findViewById(R.id.iv_address_edit) ;
        }


    }
}
