/*
 * Lists the user's saved addresses through AddressPresenter and acts on a tapped entry according
 * to a mode read from AddressParam.type. The list is reloaded on every onResume, and
 * onAddressListLoaded swaps between the list and an empty-state layout. In mode 0, tapping a
 * non-default address asks for confirmation and then loads that address's detail. onAddressDetail
 * stores the detail on the current user and reloads the list. In any other mode, a tap returns the
 * chosen address to the caller as a "param" extra with RESULT_OK; mode 2 first calls
 * setPackageAddress for it.
 */
package com.app.qizhuli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.AddressParam;
import com.app.controller.navigation.AppDataController;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.UserSimpleP;
import com.app.qizhuli.view.AddressListView;
import com.app.qizhuli.adapter.AddressListAdapter;
import com.app.qizhuli.presenter.AddressPresenter;
import com.app.qzl.R;
import com.app.widget.NoScrollListView;
import com.app.widget.ConfirmDialog;

import java.io.Serializable;

/**
 * 我的地址
 */
public class MyAddressActivity extends QiBaseActivity implements View.OnClickListener ,AddressListView{

    /**
     * Empty-state layout, shown in place of the list when no addresses are loaded.
     */
    private LinearLayout noAddressLayout;
    private NoScrollListView addressList;
    private TextView addAddressButton;
    /**
     * Edit button, visible only when exactly one address is loaded.
     */
    private TextView reviseAddressButton;

    /**
     * Null until getPresenter runs; onResume and the listeners use this field directly, so
     * getPresenter must have been called before them.
     */
    private AddressPresenter presenter=null;
    /**
     * 0 means set-default behaviour on tap; any other value returns the tapped address, and 2 also
     * calls setPackageAddress.
     */
    private int mode;
    /**
     * Replaced only by a non-empty list load, so item positions and the edit button always index
     * the last non-empty list.
     */
    private AddressesInfoP addressesInfo;
    private AddressListAdapter addressAdapter;

    @Override
    protected BasePresenter getPresenter() {
        // Created once and reused on later calls.
        if (presenter == null) {
            presenter = new AddressPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myaddress);
        super.onCreateContent(savedInstanceState);
        AddressParam param = (AddressParam) getParam();
        // Without a param, a default-constructed AddressParam supplies the mode.
        if (param == null) {
            param = new AddressParam();
        }
        mode = param.type;
        // Empty placeholder until the first load, so no read of this field hits a null before a
        // list arrives.
        addressesInfo = new AddressesInfoP();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list in step with changes made while another screen
        // was on top.
        presenter.loadAddressList();
    }

    private void initViews() {

        setTitle(R.string.txt_my_address);
        setLeftPic(R.drawable.icon_back_finish,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        addressList=(NoScrollListView)findViewById(R.id.lst_address);
        reviseAddressButton=(TextView)findViewById(R.id.tv_revise_address);
        noAddressLayout=(LinearLayout)findViewById(R.id.ll_no_address);
        addAddressButton=(TextView)findViewById(R.id.tv_add_address);
        addressAdapter = new AddressListAdapter(this);
        // The adapter starts empty and is filled by onAddressListLoaded.
        addressList.setAdapter(addressAdapter);
    }

    private void bindListeners() {
        reviseAddressButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == 0) {
                    // Only an address whose default_status is not 1 prompts; tapping the current
                    // default does nothing.
                    if (addressesInfo.getUser_addresses().get(position).getDefault_status()!= 1){
                        ConfirmDialog.getInstance().show(MyAddressActivity.this, "",
                                getResString(R.string.txt_hint_address_default), getResString(R.string.txt_cancel),
                                getResString(R.string.txt_confirm), new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming loads this address's detail by id, which ends
                                        // in onAddressDetail.
                                        presenter.loadAddressDetail(addressesInfo.getUser_addresses().get(position).getId());
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onResult(Object data) {

                                    }
                                });
                    }
                } else {
                        if(mode==2){
                            presenter.setPackageAddress(addressesInfo.getUser_addresses().get(position).getId());
                        }
                        Intent intent = new Intent();
                        // The entry is cast to Serializable for the intent, so the element type
                        // must implement it, or the cast throws.
                        intent.putExtra("param", (Serializable) addressesInfo.getUser_addresses().get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                }
            }
        });
    }

    @Override
    public void onAddressListLoaded(AddressesInfoP addressesInfoP) {
        // Example: one address shows the list and the edit button; three show the list without it;
        // a null or empty result shows the empty layout and leaves addressesInfo unchanged.
        if(addressesInfoP!=null&&addressesInfoP.getUser_addresses()!=null&&addressesInfoP.getUser_addresses().size()>0){
            addressesInfo=addressesInfoP;
            if (addressesInfoP.getUser_addresses().size()==1){
                reviseAddressButton.setVisibility(View.VISIBLE);
            }else {
                reviseAddressButton.setVisibility(View.GONE);
            }
            addressList.setVisibility(View.VISIBLE);
            noAddressLayout.setVisibility(View.GONE);
            // The same list object backs both the adapter and addressesInfo, so tap positions line
            // up with rows.
            addressAdapter.setAddresses(addressesInfoP.getUser_addresses());
        }else{
            addressList.setVisibility(View.GONE);
            reviseAddressButton.setVisibility(View.GONE);
            noAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressDetail(AddressesDetailsP addressesDetailsP) {
        UserSimpleP user=AppDataController.getInstance().getCurrentUser();
        // The cached user is updated only when both the user and the returned address exist.
        if(user!=null&&addressesDetailsP.getUser_address()!=null){
            user.setUser_address(addressesDetailsP.getUser_address());
            AppDataController.getInstance().setCurrentUser(user);
        }
        // Reloaded so the list shows the new default.
        presenter.loadAddressList();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_revise_address){
            // Shown only for a single address, which it opens for editing.
            AppController.getInstance().openAddress(addressesInfo.getUser_addresses().get(0));
        }else if(v.getId()==R.id.tv_add_address){
            // Passing null opens the address screen with no existing address, that is, for a new
            // one.
            AppController.getInstance().openAddress(null);
        }
    }
}
