package com.app.qizhuli.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.presenter.LoginPresenter;
import com.app.qizhuli.view.CompleteView;
import com.app.qzl.R;
import com.app.util.PreferenceUtil;

/**
 * 登录
 */
public class LoginActivity extends QiBaseActivity implements View.OnClickListener, CompleteView {

    /**
     * 输入手机号
     */
    private EditText edt_phone;
    /**
     * 输入登录密码
     */
    private EditText edt_password;
    /**
     * 登录
     */
    private TextView tv_login;
    /**
     * 注册
     */
    private TextView txt_login_phone_register;
    /**
     * 忘记密码
     */
    private TextView txt_forget_password;

    /**
     * Static, so it is shared by all instances.
     */
    private static int requestCode = 100;

    private LoginPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new LoginPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before the base setup and before initViews looks up views.
        setContentView(R.layout.activity_login);

        super.onCreateContent(savedInstanceState);
        initViews();
    }


    private void initViews() {
        edt_phone = (EditText) findViewById(R.id.edt_login_phone);
        edt_password = (EditText) findViewById(R.id.edt_login_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        txt_login_phone_register = (TextView) findViewById(R.id.txt_login_phone_register);
        txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);
        tv_login.setOnClickListener(this);
        txt_login_phone_register.setOnClickListener(this);
        txt_forget_password.setOnClickListener(this);
        // Prefills the phone saved by the last successful login, with the cursor at the end.
        String phone = PreferenceUtil.getInstance().getString("phone");
        if (!TextUtils.isEmpty(phone)) {
            edt_phone.setText(phone);
            edt_phone.setSelection(phone.length());
        }
    }

    /**
     * Saves the trimmed phone for the next prefill. It then opens MainActivity with CLEAR_TOP and
     * closes this screen.
     */
    @Override
    public void onLoginSuccess() {
        PreferenceUtil.getInstance().putString("phone", edt_phone.getText().toString().trim());
        goTo(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_login) {
            // Only emptiness is checked here. The values go to the presenter untrimmed, so spaces
            // count as input.
            String phone = edt_phone.getText().toString();
            String password = edt_password.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.txt_edt_hint_mobile);
            } else if (TextUtils.isEmpty(password)) {
                showToast(R.string.txt_edt_hint_mobile_password);
            } else {
                presenter.login(phone, password);
            }
        } else if (view.getId() == R.id.txt_login_phone_register) {
            // Both fields are cleared when leaving for registration or password reset, so they are
            // empty on return.
            goTo(RegisterActivity.class);
            edt_phone.setText("");
            edt_password.setText("");
        } else if (view.getId() == R.id.txt_forget_password) {
            edt_phone.setText("");
            edt_password.setText("");
            AppController.getInstance().goToForgetPassword(0);
        }
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    /**
     * Called only for touches no child consumed. A press on empty space hides the keyboard, and
     * the event still goes to super.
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
}
