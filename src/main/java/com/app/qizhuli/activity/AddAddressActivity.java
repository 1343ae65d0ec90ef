/*
 * Form screen that creates a receiver address, or edits one passed in through the launch
 * parameter; whether editingAddress is null decides the title, whether the fields are validated
 * and which presenter call is made. onCreateContent reads the parameter, looks up the views, binds
 * the listeners, then prefills the fields from the address being edited. Province and city come
 * only from the wheel picker, which writes them straight into addressToSave, while name, mobile
 * and detail are copied from the text fields on submit. Results arrive through the AddAddressView
 * callbacks: onAddressSaved and onSaveComplete close the screen, and requestDataFail only shows
 * the message.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.AddressParam;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.model.PubInfoConst;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.qizhuli.presenter.AddAddressPresenter;
import com.app.qizhuli.view.AddAddressView;
import com.app.qzl.R;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddAddressActivity extends QiBaseActivity implements View.OnClickListener, AddAddressView {
    /**
     * Created on the first getPresenter call; onClick uses this field directly, so it must already
     * exist before the submit button is pressed.
     */
    private AddAddressPresenter presenter = null;
    private EditText receiverNameEdit;
    private LinearLayout cityLayout;
    private EditText receiverMobileEdit;
    private TextView receiverCityText;
    private TextView submitText;
    private EditText addressDetailEdit;

    /**
     * Built fresh for each screen. The picker writes province and city into it, and submit adds
     * the rest; in edit mode province and city are set here only if the picker is used, because
     * they are not copied from editingAddress.
     */
    private AddressesInfoB addressToSave;
    /**
     * Null means add mode, non-null means edit mode.
     */
    private AddressesInfoB editingAddress;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new AddAddressPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addaddress);
        super.onCreateContent(savedInstanceState);
        AddressParam addressParam = (AddressParam) getParam();
        addressToSave = new AddressesInfoB();
        editingAddress = new AddressesInfoB();
        // A missing parameter is replaced with an empty AddressParam so the next step does not
        // dereference null; the screen then runs in add mode whenever getAddress returns null.
        if (addressParam == null) {
            addressParam = new AddressParam();
        }
        editingAddress = addressParam.getAddress();
        // initViews must run first, because bindListeners and fillForm both use the view fields it
        // looks up.
        initViews();
        bindListeners();
        fillForm();
    }

    private void initViews() {
        if (editingAddress == null) {
            setTitle(R.string.txt_add_delivery_address);
        } else {
            setTitle(R.string.txt_update_address);
        }
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        receiverNameEdit = (EditText) findViewById(R.id.edt_receiver_name);
        receiverMobileEdit = (EditText) findViewById(R.id.edt_receiver_mobile);
        receiverCityText = (TextView) findViewById(R.id.edt_receiver_city);
        addressDetailEdit = (EditText) findViewById(R.id.edt_address_detail);
        cityLayout = (LinearLayout) findViewById(R.id.ll_receiver_city);
        submitText = (TextView) findViewById(R.id.tv_login);
    }

    private void bindListeners() {
        cityLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_receiver_city) {
            // The keyboard is hidden through the tapped row's window token so it does not stay
            // over the picker.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            showCityPicker();
        } else if (v.getId() == R.id.tv_login) {
            // The four fields are checked only in add mode, in order, and the first empty one
            // (spaces alone count as empty after trim) shows its hint and stops the submit; in
            // edit mode the fields are sent as they are.
            if (editingAddress == null) {
                if (TextUtils.isEmpty(receiverNameEdit.getText().toString().trim())) {
                    showToast(R.string.txt_hint_receiver);
                    return;
                } else if (TextUtils.isEmpty(receiverMobileEdit.getText().toString().trim())) {
                    showToast(R.string.txt_hint_receiver_mobile);
                    return;
                } else if (TextUtils.isEmpty(receiverCityText.getText().toString().trim())) {
                    showToast(R.string.txt_hint_receiver_city);
                    return;
                } else if (TextUtils.isEmpty(addressDetailEdit.getText().toString().trim())) {
                    showToast(R.string.txt_hint_receiver_address_detail);
                    return;
                }
            }
            // These three values are copied, trimmed, on every submit, while province and city are
            // present only if they were picked.
            addressToSave.setReceiver_name(receiverNameEdit.getText().toString().trim());
            addressToSave.setMobile(receiverMobileEdit.getText().toString().trim());
            addressToSave.setAddress_detail(addressDetailEdit.getText().toString().trim());
            if (editingAddress == null) {
                presenter.addAddress(addressToSave);
            } else {
                // Edit mode carries over the id of the address being edited, so the update is made
                // for that address.
                addressToSave.setId(editingAddress.getId());
                presenter.updateAddress(addressToSave);
            }
        }
    }


    /**
     * Only non-empty values are prefilled; the city text is set only when both names are present,
     * so province "A" and city "B" show as "A-B".
     */
    private void fillForm() {
        if (editingAddress != null) {
            if (!TextUtils.isEmpty(editingAddress.getReceiver_name())) {
                receiverNameEdit.setText(editingAddress.getReceiver_name());
            }
            if (!TextUtils.isEmpty(editingAddress.getMobile())) {
                receiverMobileEdit.setText(editingAddress.getMobile());
            }
            if((!TextUtils.isEmpty(editingAddress.getProvince_name()))&&!TextUtils.isEmpty(editingAddress.getCity_name())){
            receiverCityText.setText(editingAddress.getProvince_name() + "-" + editingAddress.getCity_name());}
            if (!TextUtils.isEmpty(editingAddress.getAddress_detail())) {
                addressDetailEdit.setText(editingAddress.getAddress_detail());
            }
        }
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    /**
     * Builds the province list and a parallel list of city lists, where entry i of CITYS holds the
     * cities of province i; the first wheel indexes provinces and the second indexes that
     * province's cities. Both lists are rebuilt each time the picker opens.
     */
    private void showCityPicker() {
        final List<String> provinces = Arrays.asList(PubInfoConst.PROVINCES);
        final List<List<String>> cities = new ArrayList<List<String>>();
        for (int i = 0; i < PubInfoConst.CITYS.length; i++) {
            cities.add(Arrays.asList(PubInfoConst.CITYS[i]));
        }
        OptionsPickerView cityPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // For options1 = 2 and options2 = 0 the text becomes PROVINCES[2] + "-" +
                // CITYS[2][0], and the same two names go into addressToSave.
                receiverCityText.setText(provinces.get(options1) + "-" + cities.get(options1).get(options2));
                addressToSave.setProvince_name(provinces.get(options1));
                addressToSave.setCity_name(cities.get(options1).get(options2));
            }
        }).setTitleText(getResString(R.string.txt_hint_receiver_city)).setCancelColor(Color.parseColor("#969696")).setSubmitColor(Color.parseColor("#FF4464"))
                .setTitleColor(Color.parseColor("#3C3C3C"))
                .setDividerType(WheelView.DividerType.WRAP).build();
        cityPicker.setPicker(provinces, cities);
        cityPicker.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSaveComplete() {
        finish();
    }

    @Override
    public void onAddressSaved(AddressesDetailsP p) {
        UserSimpleP user = AppDataController.getInstance().getCurrentUser();
        if (user != null && null != p.getUser_address()) {
            user.setUser_address(p.getUser_address());
            AppDataController.getInstance().setCurrentUser(user);
        }
        finish();
    }
}
