/*
 * Settings menu with rows that open the bank card list, the address page, two setting pages and a
 * logout action. The logout callback is built in onCreateContent before any click can use it.
 * After a successful logout, LoginActivity opens as a fresh task.
 */
package com.app.qizhuli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.GeneralResultP;
import com.app.qizhuli.login.LoginActivity;
import com.app.qzl.R;

public class SettingActivity extends QiBaseActivity implements View.OnClickListener {

    private AppDataController accountController;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreateContent(savedInstanceState);

        accountController = AppDataController.getInstance();

        // Must run before clicks, because logout passes the callback field.
        createCallback();
        initActions();
        initData();
    }

    private void initActions(){

        setTitle(R.string.txt_setting);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_setting_bank_card).setOnClickListener(this);
        findViewById(R.id.layout_setting_address).setOnClickListener(this);
        findViewById(R.id.layout_setting_presentation_pwd).setOnClickListener(this);
        findViewById(R.id.layout_setting_account_security).setOnClickListener(this);
        findViewById(R.id.tv_login_out).setOnClickListener(this);
    }

    private void initData() {

    }

    private DataCallback<GeneralResultP> callback;
    private void createCallback(){

        callback  = new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP result) {
                handleResult(result);
            }

            public void handleResult(GeneralResultP result) {
                // On success, LoginActivity is opened with NEW_TASK and CLEAR_TASK, so every
                // earlier screen in the task is removed.
                if(result.isErrorNone()) {

                    goTo(LoginActivity.class,  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                // Any error reason from the server is shown, whether or not the call succeeded.
                if(!TextUtils.isEmpty(result.getError_reason()))
                    showToast(result.getError_reason());
            }
        };

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_setting_bank_card:

                goTo(BankCardsActivity.class);
                break;
            case R.id.layout_setting_address:

                // The address page is opened with argument 0.
                AppController.getInstance().openAddressPage(0);
                break;
            case R.id.layout_setting_presentation_pwd:

                // The setting page is opened with argument 2; the security row below uses 1.
                AppController.getInstance().openSettingPage(2);

                break;
            case R.id.layout_setting_account_security:

                AppController.getInstance().openSettingPage(1);
                break;
            case R.id.tv_login_out:

                // The result is handled by the callback made in createCallback.
                accountController.logout(callback);
                break;
        }
    }
}
