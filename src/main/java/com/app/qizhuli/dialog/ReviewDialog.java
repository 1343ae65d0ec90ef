/*
 * Auth-review dialog whose texts and confirm action depend on the int state given at construction.
 * initView picks tip and button strings for states 3, 0 and 2, and any other state keeps the
 * layout's own text. On confirm, state 1 sets auth result 1, states 0 and 2 start auth, and state
 * 3 only closes. Any click, confirm or close, dismisses the dialog and sets its field to null.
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

public class ReviewDialog extends BaseDialog {
    private EditText addressInput;
    private ImageView closeView;
    private TextView addressText;
    private View topLine;
    private View bottomLine;
    private QiBaseActivity activity;
    private TextView tipView;
    private TextView confirmButton;
    private int state = 0;

    public ReviewDialog(QiBaseActivity activity, int state) {
        super(activity);
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void initView() {
        super.initView();
        tipView = (TextView) dialog.findViewById(R.id.tv_tipmsg);
        confirmButton = (TextView) dialog.findViewById(R.id.txt_confirm);
        // State 3 changes only the tip; the button keeps the layout's own label.
        if (state == 3) {
            tipView.setText(R.string.txt_auth_reviewing);
        } else if (state == 0) {
            confirmButton.setText(R.string.txt_auth_now);
            tipView.setText(R.string.txt_auth_need_review);
        } else if (state == 2) {
            tipView.setText(R.string.txt_auth_review_faild);
            confirmButton.setText(R.string.txt_auth_now);
        }
        dialog.findViewById(R.id.txt_confirm).setOnClickListener(this);
        dialog.findViewById(R.id.imgView_close).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_productsdetail_under_review;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the confirm id runs a state action; the close icon falls straight through to
        // dismiss.
        if (vId == R.id.txt_confirm) {
            if (state == 1) {
                AppController.getInstance().setAuthResult(1);
                activity = null;
            } else if (state == 0 || state == 2) {
                AppController.getInstance().startAuth();
            } else if (state == 3) {
                activity = null;
            }
        }
        // Runs for every view routed here, so the close icon needs no branch of its own.
        dialog.dismiss();
        dialog = null;
    }
}
