/*
 * Shows fee-type texts in a ListView inside a focusable, wrap-content popup, with rows in the
 * order of the given list.
 */
package com.app.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.model.protocol.bean.FeeTypesB;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of the wallet's fee types; a tap goes to the listener with the row's
 * position in the list it was built from.
 */
public class FeeTypePopup extends PopupWindow {

    public FeeTypePopup(Context context, List<FeeTypesB> feeTypes, AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_fee_type, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // texts is built in the order of feeTypes, so a clicked position p is feeTypes.get(p) in
        // the caller's list.
        List<String> texts = new ArrayList<String>();
        for (FeeTypesB feeType : feeTypes) {
            texts.add(feeType.getText());
        }
        ListView list = (ListView) getContentView().findViewById(R.id.lv_fee_type);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_fee_type, texts));
        list.setOnItemClickListener(listener);
        // A transparent background with outside touch enabled lets a tap outside the popup dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
