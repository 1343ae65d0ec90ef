/*
 * Form for adding a bank card: bank name, number and cardholder are always required, and a
 * withdraw password is asked for and checked only when the cached user has none set, that is, when
 * getIs_withdraw_password is not 1. A valid form is packed into a BankCardsCreateP and handed to
 * the presenter. onBindSuccess returns RESULT_OK so the calling list can reload, while
 * requestDataFail only shows the message and leaves the form open.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.activity.QiBaseActivity;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.BankCardsCreateP;
import com.app.model.protocol.UserSimpleP;
import com.app.qizhuli.presenter.BindBankPresenter;
import com.app.qizhuli.view.BindBankView;
import com.app.qzl.R;

public class BindBankActivity extends QiBaseActivity implements View.OnClickListener, BindBankView {
    private BindBankPresenter presenter = null;
    private EditText bankNameEdit;
    private EditText bankNumberEdit;
    private EditText cardholderEdit;
    private Button bindButton;
    private EditText passwordEdit;
    private LinearLayout passwordLayout;
    /**
     * 1 means a withdraw password is already set; it stays 0 when no user is cached, so the field
     * is then shown and required.
     */
    private int hasWithdrawPassword;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new BindBankPresenter(this);
        }
        return presenter;
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bindbank);
        super.onCreateContent(savedInstanceState);
        initViews();
        bindListeners();
        // Read once at creation; the same value decides both whether the password row is visible
        // and whether it is validated.
        UserSimpleP userP = AppDataController.getInstance().getCurrentUser();
        if (userP != null) {
            hasWithdrawPassword = userP.getIs_withdraw_password();
        }
        if (hasWithdrawPassword == 1) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        setTitle(R.string.bank_card_add);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindBankActivity.this.finish();
            }
        });
        bankNameEdit = (EditText) findViewById(R.id.edt_bank_name);
        bankNumberEdit = (EditText) findViewById(R.id.edt_bank_numbe);
        cardholderEdit = (EditText) findViewById(R.id.edt_bank_cardholder);
        passwordEdit = (EditText) findViewById(R.id.edt_bank_password);
        bindButton = (Button) findViewById(R.id.tv_bind_bankcard);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_bank_password);
    }

    private void bindListeners() {
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bind_bankcard) {
            // Fields are checked in order after trimming, so one holding only spaces counts as
            // empty, and only the first failure's hint is shown.
            if (TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
                showToast(R.string.edt_hint_bank_name);
                return;
            } else if (TextUtils.isEmpty(bankNumberEdit.getText().toString().trim())) {
                showToast(R.string.edt_hint_bank_numbe);
                return;
            } else if (TextUtils.isEmpty(cardholderEdit.getText().toString().trim())) {
                showToast(R.string.txt_hint_bank_cardholder);
                return;
            }
            BankCardsCreateP bankCardsP = new BankCardsCreateP();
            bankCardsP.setName(bankNameEdit.getText().toString().trim());
            bankCardsP.setAccount(bankNumberEdit.getText().toString().trim());
            bankCardsP.setCardholder(cardholderEdit.getText().toString().trim());

            // a withdraw password is only required when none has been set yet
            if (hasWithdrawPassword != 1) {
                // The password is checked as empty, then by trimmed length, where 5 or 13
                // characters are rejected and 6 through 12 pass, then by
                // ChatUtils.isValidPassword.
                if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    showToast(R.string.edt_hint_bank_password);
                    return;
                } else if (passwordEdit.getText().toString().trim().length() < 6 ||
                        passwordEdit.getText().toString().trim().length() > 12) {
                    showToast(R.string.txt_edt_hint_mobile_password);
                    return;
                } else if (!ChatUtils.isValidPassword(passwordEdit.getText().toString().trim())) {
                    showToast(R.string.txt_edt_hint_password);
                    return;
                }
                bankCardsP.setWithdraw_password(passwordEdit.getText().toString().trim());
            }
            // Uses the field directly, so getPresenter must already have created it.
            presenter.bindBankCard(bankCardsP);
        }
    }

    @Override
    public void onBindSuccess() {
        // RESULT_OK is what the caller checks, with request code 10010, to reload its card list.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }
}
