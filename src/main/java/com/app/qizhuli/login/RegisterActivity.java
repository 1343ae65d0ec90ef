/*
 * Registration screen that takes a phone number, an SMS code and a password. onClick either asks
 * the presenter for a code, or checks the fields in a fixed order and sends a RegisterB. The
 * presenter answers through onVerifyCodeSent, which stores the SMS token and starts a 60 s lockout
 * of the code button. onUserUpdated opens MainActivity as a new task, and requestDataFail shows a
 * toast. A code must be requested on this screen before registering, because an empty token blocks
 * the submit.
 */
package com.app.qizhuli.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.helper.ChatUtils;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.RegisterB;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.presenter.RegisterPresenter;
import com.app.qizhuli.view.UserView;
import com.app.qzl.R;

/**
 * 注册: phone, SMS code and password; a registered user is logged in and goes to the main screen.
 */
public class RegisterActivity extends QiBaseActivity implements View.OnClickListener, UserView {

    private EditText edt_phone;
    private EditText edt_code;
    private EditText edt_password;
    private TextView tv_get_code;

    /**
     * Created lazily in getPresenter; onClick uses the field directly, so it must have been
     * created through getPresenter before the first tap.
     */
    private RegisterPresenter presenter = null;
    /**
     * 短信令牌
     */
    private String smsToken = "";
    /**
     * The running countdown, kept so that a new code request or onDestroy can cancel it.
     */
    private CountDownTimer cdt;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new RegisterPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreateContent(savedInstanceState);
        setTitle(R.string.txt_register);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edt_phone = (EditText) findViewById(R.id.edt_register_phone);
        edt_code = (EditText) findViewById(R.id.edt_register_code);
        edt_password = (EditText) findViewById(R.id.edt_register_password);
        tv_get_code = (TextView) findViewById(R.id.tv_register_getcode);
        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three fields are read and trimmed on every click, even though the code button uses
        // only the phone.
        String phone = edt_phone.getText().toString().trim();
        String code = edt_code.getText().toString().trim();
        String password = edt_password.getText().toString().trim();
        if (view.getId() == R.id.tv_register_getcode) {
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.txt_edt_hint_regist_mobile_number);
            } else {
                // Only the phone is needed to request a code; "register" is passed as the purpose.
                presenter.sendVerifyCode(phone, "register");
            }
        } else if (TextUtils.isEmpty(phone)) {
            showToast(R.string.txt_edt_hint_regist_mobile_number);
        } else if (TextUtils.isEmpty(code)) {
            showToast(R.string.txt_edt_hint_mobile_verity);
        } else if (password.length() < 6 || password.length() > 12) {
            showToast(R.string.txt_edt_hint_mobile_password);
        } else if (!ChatUtils.isValidPassword(password)) {
            showToast(R.string.txt_edt_hint_password);
        } else if (TextUtils.isEmpty(smsToken)) {
            showToast(R.string.txt_edt_hint_get_verity);
        } else {
            RegisterB registerB = new RegisterB();
            registerB.setMobile(phone);
            registerB.setAuth_code(code);
            registerB.setPassword(password);
            // The single password entry is sent as both the password and its confirmation.
            registerB.setVerify_password(password);
            registerB.setSms_token(smsToken);
            presenter.register(registerB);
        }
    }

    /**
     * The new user is logged in (session and user kept by the controller): open the main screen.
     */
    @Override
    public void onUserUpdated(UserSimpleP user) {
        // The clear-task flag leaves MainActivity as the only activity, so Back cannot return to
        // registration.
        goTo(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    /**
     * Keeps the SMS token for the register request and locks the code button for 60 s.
     */
    @Override
    public void onVerifyCodeSent(String token) {
        smsToken = token;
        // Cancels any earlier countdown so two timers never write to the button at once.
        if (cdt != null) {
            cdt.cancel();
        }
        // Runs 60000 ms and ticks every 1000 ms; the label shows whole seconds, so 59500 ms
        // remaining shows 59.
        cdt = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(getResString(R.string.txt_mobile_verity_again_send) + millisUntilFinished / 1000
                        + getResString(R.string.txt_mobile_verity_again_send_sec));
                // The button is locked again on every tick and only re-enabled by onFinish.
                tv_get_code.setClickable(false);
                tv_get_code.setTextColor(Color.parseColor("#999999"));
            }

            public void onFinish() {
                tv_get_code.setText(R.string.txt_edt_hint_getcode);
                tv_get_code.setClickable(true);
                tv_get_code.setTextColor(Color.parseColor("#ffff4061"));
            }
        };
        cdt.start();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cdt != null) {
            // Stops the ticks from touching the views after the screen is destroyed.
            cdt.cancel();
        }
    }
}
