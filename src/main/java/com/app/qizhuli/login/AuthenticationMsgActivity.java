package com.app.qizhuli.login;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.BaseCameraActivity;
import com.app.activity.CropActivity;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.MerchantDetailP;
import com.app.model.protocol.UserSimpleP;
import com.app.qizhuli.presenter.AuthenticationPresenter;
import com.app.qizhuli.view.MerchantDetailView;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业认证信息
 */
public class AuthenticationMsgActivity extends BaseCameraActivity implements View.OnClickListener, MerchantDetailView {

    /**
     * 输入商家名称
     */
    private EditText edt_merchant_name;
    /**
     * 输入公司负责人
     */
    private EditText edt_responsible_person;
    /**
     * 输入工商实体
     */
    private EditText edt_business_entity;
    /**
     * 输入公司名称
     */
    private EditText edt_corporate_name;
    /**
     * 输入组织机构代码
     */
    private EditText edt_institution_code;
    /**
     * 输入营业执照
     */
    private ImageView iv_business_license;
    /**
     * 营业执照图片的url
     */
    private String businessLicenseUrl;
    /**
     * 提交认证
     */
    private TextView tv_authentication;

    /**
     * 图片引擎
     */
    private ImageLoader imageLoader = new ImageLoader(0);
    private AuthenticationPresenter presenter = null;


    /**
     * Created lazily on first call. onCreateContent uses the presenter field directly, so it
     * relies on this having run by then.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new AuthenticationPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views. The detail request goes out only
        // after the listeners are bound.
        setContentView(R.layout.activity_authenticationmsg);
        super.onCreateContent(savedInstanceState);
        initViews();
        bindListeners();
        // The reply arrives in onMerchantDetail, which prefills the form.
        presenter.getMerchantDetail();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setTitle(R.string.txt_authentication_msg);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard for the back button's window before closing, so it does not
                // stay up over the previous screen.
                InputMethodManager imm = (InputMethodManager) AuthenticationMsgActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 强制显示键盘
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                // 隐藏键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        setRightText(R.string.txt_later_authentication, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 稍后认证
                finish();
            }
        });
        edt_merchant_name = (EditText) findViewById(R.id.edt_merchant_name);
        edt_responsible_person = (EditText) findViewById(R.id.edt_responsible_person);
        edt_business_entity = (EditText) findViewById(R.id.edt_business_entity);
        edt_corporate_name = (EditText) findViewById(R.id.edt_corporate_name);
        edt_institution_code = (EditText) findViewById(R.id.edt_institution_code);
        iv_business_license = (ImageView) findViewById(R.id.iv_business_license);
        tv_authentication = (TextView) findViewById(R.id.tv_authentication);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        iv_business_license.setOnClickListener(this);
        tv_authentication.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_business_license) {
            // A new license picture can be taken only while no URL is held. Once one is chosen,
            // tapping the image does nothing.
            if (TextUtils.isEmpty(businessLicenseUrl)) {
                takePicture(new DataCallback() {
                                @Override
                                public void dataCallback(Object object) {
                                    // The callback object is cast to String, so any other type
                                    // throws ClassCastException.
                                    onLicenseSelected((String) object);
                                }

                                public void onLicenseSelected(String url) {
                                    // A null result leaves the stored URL and the shown image
                                    // unchanged.
                                    if (url != null) {
                                        businessLicenseUrl = url;
                                        iv_business_license.setImageURI(Uri.parse(url));
                                    }
                                }
                            }
                        , CropActivity.class, 0);
            }
        } else if (view.getId() == R.id.tv_authentication) {
            // Fields are checked in form order, and only the first missing one is reported. Input
            // that is only spaces counts as empty because of trim.
            if (TextUtils.isEmpty(edt_merchant_name.getText().toString().trim())) {
                showToast(R.string.txt_hint_merchant_name);
            } else if (TextUtils.isEmpty(edt_responsible_person.getText().toString().trim())) {
                showToast(R.string.txt_hint_responsible_person);
            } else if (TextUtils.isEmpty(edt_business_entity.getText().toString().trim())) {
                showToast(R.string.txt_hint_business_entity);
            } else if (TextUtils.isEmpty(edt_corporate_name.getText().toString().trim())) {
                showToast(R.string.txt_hint_corporate_name);
            } else if (TextUtils.isEmpty(edt_institution_code.getText().toString().trim())) {
                showToast(R.string.txt_hint_institution_code);
            } else if (TextUtils.isEmpty(businessLicenseUrl)) {
                showToast(R.string.txt_hint_business_license_img);
            } else {
                MerchantDetailP merchantDetailP = new MerchantDetailP();
                merchantDetailP.setMerchant_name(edt_merchant_name.getText().toString().trim());
                merchantDetailP.setLeader_name(edt_responsible_person.getText().toString().trim());
                merchantDetailP.setBusiness_entity(edt_business_entity.getText().toString().trim());
                merchantDetailP.setCompany_name(edt_corporate_name.getText().toString().trim());
                merchantDetailP.setCompany_institution_code(edt_institution_code.getText().toString().trim());
                // The license URL is sent as the only entry of the attachment list.
                List<String> attachment_images = new ArrayList<>();
                attachment_images.add(businessLicenseUrl);
                merchantDetailP.setAttachment_images(attachment_images);
                presenter.submitMerchantAuth(merchantDetailP);
            }
        }
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    @Override
    public void onMerchantRefresh() {
        // After a successful submit, the cached user is set to status 3. onMerchantDetail treats
        // that status as locked.
        UserSimpleP user = AppDataController.getInstance().getCurrentUser();
        if (user != null) {
            user.setMerchant_auth(3);
            user.setMerchant_auth_text("待审核");
        }
        finish();
    }

    @Override
    public void onMerchantDetail(MerchantDetailP object) {
        // A null reply leaves the form as it is. Empty server values never overwrite what the user
        // typed.
        if (object != null) {
            if (!TextUtils.isEmpty(object.getMerchant_name())) {
                edt_merchant_name.setText(object.getMerchant_name());
            }
            if (!TextUtils.isEmpty(object.getLeader_name())) {
                edt_responsible_person.setText(object.getLeader_name());
            }
            if (!TextUtils.isEmpty(object.getBusiness_entity())) {
                edt_business_entity.setText(object.getBusiness_entity());
            }
            if (!TextUtils.isEmpty(object.getCompany_name())) {
                edt_corporate_name.setText(object.getCompany_name());
            }
            if (!TextUtils.isEmpty(object.getCompany_institution_code())) {
                edt_institution_code.setText(object.getCompany_institution_code());
            }
            // Only the first attachment is displayed and kept as the license to submit, and only
            // when its text is non-empty.
            if (object.getAttachment_images() != null && object.getAttachment_images().size() > 0
                    && !TextUtils.isEmpty(object.getAttachment_images().get(0).toString())) {
                businessLicenseUrl = object.getAttachment_images().get(0).toString();
                imageLoader.displayImage(object.getAttachment_images().get(0).toString(), iv_business_license);
            }
            if (object.getMerchant_auth() == 1 || object.getMerchant_auth() == 3) {//认证状态为 1 或 3 时禁止编辑
                edt_merchant_name.setFocusable(false);
                edt_merchant_name.setFocusableInTouchMode(false);
                edt_responsible_person.setFocusable(false);
                edt_responsible_person.setFocusableInTouchMode(false);
                edt_business_entity.setFocusable(false);
                edt_business_entity.setFocusableInTouchMode(false);
                edt_corporate_name.setFocusable(false);
                edt_corporate_name.setFocusableInTouchMode(false);
                edt_institution_code.setFocusable(false);
                edt_institution_code.setFocusableInTouchMode(false);
                iv_business_license.setClickable(false);
                if (!TextUtils.isEmpty(object.getMerchant_auth_text())) {
                    tv_authentication.setText(object.getMerchant_auth_text());
                }
                // The button keeps its submit label unless the server supplies status text. It is
                // greyed and made unclickable either way.
                tv_authentication.setBackgroundResource(R.drawable.item_shape_press);
                tv_authentication.setClickable(false);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Reached only by touches no child view consumed, so tapping empty space hides the keyboard.
     * Passing to super keeps the default handling.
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
