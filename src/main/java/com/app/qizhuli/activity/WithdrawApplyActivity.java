/*
 * Withdrawal form where the user enters an amount and a password and picks a bank card. The card
 * starts as the current user's default bank and can be replaced by one chosen in
 * BankCardsActivity, which returns it through onActivityResult. Confirm checks that both fields
 * are non-empty after trimming, then passes the card id, amount and password to
 * AccountBindPresenter.applyWithdraw. When the presenter reports onDismissed, the screen closes.
 */
package com.app.qizhuli.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.app.controller.navigation.AppController;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.BankCardsB;
import com.app.qizhuli.presenter.AccountBindPresenter;
import com.app.qizhuli.view.DismissView;
import com.app.qzl.R;

public class WithdrawApplyActivity extends QiBaseActivity implements View.OnClickListener, DismissView {

    private TextView confirmButton, bankNameView, endNumView;
    private EditText amountInput, pwdInput;
    private LinearLayout bankSelector;
    /**
     * Id of the selected card; it stays 0 when the user has no default bank, and is sent as "0".
     */
    private int bankId;
    private UserSimpleP user;
    private AccountBindPresenter presenter=null;

    @Override
    protected BasePresenter getPresenter() {
        // The presenter is created on first request; onClick uses the field, which is set only
        // here.
        if(presenter==null){
            presenter = new AccountBindPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdrawapply);
        super.onCreateContent(savedInstanceState);
        initViews();
        bindListeners();
        loadDefaultBank();
    }

    private void initViews(){
        setTitle(R.string.txt_withdrawal_apply);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountInput = (EditText) findViewById(R.id.edt_withdrawal_amount);
        pwdInput = (EditText) findViewById(R.id.edt_withdrawal_pwd);
        confirmButton = (TextView) findViewById(R.id.tv_withdrawal_confirm);

        bankSelector = (LinearLayout) findViewById(R.id.ll_select_bank);
        bankNameView = (TextView) findViewById(R.id.tv_withdrawal_bank);
        endNumView = (TextView) findViewById(R.id.tv_end_num);
    }

    private void bindListeners(){

        confirmButton.setOnClickListener(this);
        bankSelector.setOnClickListener(this);
    }

    private void loadDefaultBank(){

        user = AppDataController.getInstance().getCurrentUser();
        // With no user or no default bank, the bank fields keep their layout text.
        if(user != null && user.getDefault_bank() != null){
            bankId = user.getDefault_bank().getId();
            if(!TextUtils.isEmpty(user.getDefault_bank().getAccount()))
                endNumView.setText("（"+getString(R.string.txt_withdrawal_end_num)+user.getDefault_bank().getAccount()+"）");
            if(!TextUtils.isEmpty(user.getDefault_bank().getName()))
                bankNameView.setText(user.getDefault_bank().getName());
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.tv_withdrawal_confirm){
            // Each field is checked after trimming, and the first empty one gets its own hint
            // toast.
            if(TextUtils.isEmpty(amountInput.getText().toString().trim())){
                showToast(R.string.txt_hint_withdrawal_amount);
            }else if(TextUtils.isEmpty(pwdInput.getText().toString().trim())){
                showToast(R.string.txt_hint_withdrawal_pwd);
            }else{
                //申请提现
                presenter.applyWithdraw(String.valueOf(bankId),amountInput.getText().toString().trim(),
                        pwdInput.getText().toString().trim());
            }
        }else if(v.getId()==R.id.ll_select_bank){

            // Both entries are cleared before leaving to pick a card.
            amountInput.setText("");
            pwdInput.setText("");
            AddressParam param = new AddressParam();
            // Type 1 is passed to BankCardsActivity, and the result comes back under request code
            // 451.
            param.type = 1;
            goToForResult(BankCardsActivity.class,param, 451);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result carrying a card replaces the
        // selection.
        if(resultCode == Activity.RESULT_OK){
            BankCardsB card=(BankCardsB) (AppController.getInstance().getFormExtra(data));
            // A null card leaves the current selection in place.
            if(card!=null){
                bankId = card.getId();
                if(!TextUtils.isEmpty(card.getAccount()))
                    endNumView.setText("（"+getString(R.string.txt_withdrawal_end_num)+card.getAccount()+"）");
                if(!TextUtils.isEmpty(card.getName()))
                    bankNameView.setText(card.getName());
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Touches not handled by any view hide the keyboard on ACTION_DOWN, and only when some
        // view has focus and a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN ) {
            if (this.getCurrentFocus() != null)
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDismissed() {
        finish();
    }
}
