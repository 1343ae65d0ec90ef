/*
 * Dialog on the dialog_no_address layout with a confirm button and a close icon. Confirm records
 * auth result 1 in AppController before closing, while close only closes. Either way the activity
 * and dialog fields are set to null after dismiss.
 */
package com.app.qizhuli.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.dialog.BaseDialog;
import com.app.controller.AppController;
import com.app.qzl.R;

public class NoAddressDialog extends BaseDialog {
    private EditText addressInput;
    private ImageView closeView;
    private TextView addressText;
    private View topLine;
    private View bottomLine;
    private QiBaseActivity activity;

    public NoAddressDialog(QiBaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initView() {
        super.initView();
        // Both views route to onClick below, which tells them apart by view id.
        dialog.findViewById(R.id.imgView_close).setOnClickListener(this);
        dialog.findViewById(R.id.txt_confirm).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_no_address;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.txt_confirm) {
            AppController.getInstance().setAuthResult(1);
            activity = null;
            dialog.dismiss();
            dialog = null;
        } else if (vId == R.id.imgView_close) {
            activity = null;
            dialog.dismiss();
            dialog = null;
        }
    }
}
