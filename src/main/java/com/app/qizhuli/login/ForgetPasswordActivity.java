package com.app.qizhuli.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.AddressParam;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.RegisterB;
import com.app.qizhuli.presenter.ForgetPasswordPresenter;
import com.app.qizhuli.view.StatusView;
import com.app.qzl.R;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends QiBaseActivity implements View.OnClickListener, StatusView {

    /**
     * 输入手机号
     */
    private EditText edt_phone;
    /**
     * 输入验证码
     */
    private EditText edt_code;
    /**
     * 获取验证码
     */
    private TextView tv_get_code;
    /**
     * 设置新密码
     */
    private EditText edt_password;
    /**
     * 清空新密码
     */
    private ImageView iv_del;
    /**
     * 再次输入密码
     */
    private EditText edt_again;
    /**
     * 清空再次输入密码
     */
    private ImageView iv_del_again;
    /**
     * 完成
     */
    private TextView tv_forgetpwd;
    /**
     * 手机号
     */
    private LinearLayout ll_phone;

    private ForgetPasswordPresenter presenter = null;
    /**
     * 短信令牌
     */
    private String smsToken = "";
    /**
     * 0:忘记密码 1:更新登录密码 2:设置提现密码
     */
    private int mode = 0;


    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ForgetPasswordPresenter(this);
        }
        return presenter;
    }

    /**
     * The layout is set before the base setup and before any view lookups.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgetpassword);
        super.onCreateContent(savedInstanceState);
        // A missing param is replaced by a new AddressParam, and mode is read from its type. Only
        // 0, 1 and 2 are handled further on.
        AddressParam param = (AddressParam) getParam();
        if (param == null)
            param = new AddressParam();
        mode = param.type;
        initViews();
        bindListeners();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edt_phone = (EditText) findViewById(R.id.edt_forgetpwd_phone);
        edt_code = (EditText) findViewById(R.id.edt_forgetpwd_code);
        tv_get_code = (TextView) findViewById(R.id.tv_forgetpwd_getcode);
        edt_password = (EditText) findViewById(R.id.edt_forgetpwd_password);
        iv_del = (ImageView) findViewById(R.id.iv_forgetpwd_del);
        iv_del_again = (ImageView) findViewById(R.id.iv_forgetpwd_del_again);
        edt_again = (EditText) findViewById(R.id.edt_forgetpwd_again);
        tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        // The title and button label depend on mode. Any other value leaves both as the layout
        // defines them.
        if (mode == 0) {
            setTitle(R.string.txt_forget_password);
            tv_forgetpwd.setText(getResString(R.string.txt_go_login));
        } else if (mode == 1) {
            setTitle(R.string.txt_setting_login_pwd);
            tv_forgetpwd.setText(getResString(R.string.string_confirm_revision));
        } else if (mode == 2) {
            setTitle(R.string.txt_setting_presentation_pwd);
            tv_forgetpwd.setText("");
            tv_forgetpwd.setText(getResString(R.string.string_confirm_revision));
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        tv_get_code.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_del_again.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The purpose string sent with the code request depends on mode, and an unhandled mode
        // sends nothing. Focus moves to the code field even when the phone is empty.
        if (view.getId() == R.id.tv_forgetpwd_getcode) {
            if (!TextUtils.isEmpty(edt_phone.getText().toString().trim())) {
                if (mode == 0) {
                    presenter.getVerifyCode(edt_phone.getText().toString().trim(), "forget_password");
                } else if (mode == 1) {
                    presenter.getVerifyCode(edt_phone.getText().toString().trim(), "reset_password");
                } else if (mode == 2) {
                    presenter.getVerifyCode(edt_phone.getText().toString().trim(), "reset_withdraw_password");
                }
            } else {
                showToast(R.string.txt_edt_hint_regist_mobile_number);
            }
            edt_code.setFocusable(true);//设置输入框可聚焦
            edt_code.setFocusableInTouchMode(true);//设置触摸聚焦
            edt_code.requestFocus();//请求焦点
        } else if (view.getId() == R.id.iv_forgetpwd_del) {
            edt_password.setText("");
        } else if (view.getId() == R.id.iv_forgetpwd_del_again) {
            edt_again.setText("");
        } else if (view.getId() == R.id.tv_forgetpwd) {
            // Checks run in order and stop at the first failure. The trimmed password must be 6 to
            // 12 characters, so 5 is rejected and 12 passes. ChatUtils.isValidPassword is applied
            // only after the length check.
            if (TextUtils.isEmpty(edt_phone.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_regist_mobile_number);
            } else if (TextUtils.isEmpty(edt_code.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_mobile_verity);
            } else if (TextUtils.isEmpty(edt_password.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_mobile_password);
            } else if (edt_password.getText().toString().trim().length() < 6
                    || edt_password.getText().toString().trim().length() > 12) {
                showToast(R.string.txt_edt_hint_mobile_password);
            } else if (!ChatUtils.isValidPassword(edt_password.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_password);
            } else if (TextUtils.isEmpty(edt_again.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_mobile_password_again);
            } else if (!edt_password.getText().toString().trim().equals(edt_again.getText().toString().trim())) {
                showToast(R.string.txt_edt_hint_mobile_password_equals);
            } else if (TextUtils.isEmpty(smsToken)) {
                showToast(R.string.txt_edt_hint_get_verity);
            } else {
                RegisterB registerB = new RegisterB();
                registerB.setMobile(edt_phone.getText().toString().trim());
                registerB.setAuth_code(edt_code.getText().toString().trim());
                registerB.setPassword(edt_password.getText().toString().trim());
                registerB.setVerify_password(edt_again.getText().toString().trim());
                registerB.setSms_token(smsToken);
                // The submit call matches the mode that chose the code purpose. An unhandled mode
                // sends nothing.
                if (mode == 0) {
                    presenter.forgetPassword(registerB);
                } else if (mode == 1) {
                    presenter.resetLoginPassword(registerB);
                } else if (mode == 2) {
                    presenter.resetWithdrawPassword(registerB);
                }
            }
        }

    }

    /**
     * This completion callback, like onLoginPasswordReset, only closes the screen.
     */
    @Override
    public void onPasswordRecovered() {
        finish();
    }

    /**
     * Keeps the token for submit and starts the resend lock.
     */
    @Override
    public void onVerifyCodeSent(String token) {
        smsToken = token;
        startCountdown();
    }

    @Override
    public void onLoginPasswordReset() {
        finish();
    }

    /**
     * Sets the cached user's withdraw-password flag to 1, when a user is cached, before closing.
     */
    @Override
    public void onWithdrawPasswordReset() {
        UserSimpleP user = AppDataController.getInstance().getCurrentUser();
        if (user != null)
            user.setIs_withdraw_password(1);
        finish();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    /**
     * Runs only for touches no child consumed, so tapping empty space hides the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * InputMethodManager，针对的是和Input相关的操作，包括软键盘的运用，此处使用了InputMethodManager。
         */
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /**
         * 按下时若当前有获得焦点的控件，则隐藏软键盘。
         */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event); // 点击事件继续传递，将会被周边的控件接收到
    }

    /**
     * 验证码重发倒计时
     */
    CountDownTimer cdt;

    public void startCountdown() {
        // Runs 60000 ms in total with a tick every 1000 ms. The label shows whole seconds left, so
        // 59999 ms left shows 59. The button stays unclickable until onFinish restores its text,
        // colour and clickability. A countdown still running is cancelled first.
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(getResString(R.string.txt_mobile_verity_again_send)+millisUntilFinished / 1000 + getResString(R.string.txt_mobile_verity_again_send_sec));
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
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise update views after the activity is
        // destroyed.
        super.onDestroy();
        if (cdt != null) {
            cdt.cancel();
        }
    }


}
