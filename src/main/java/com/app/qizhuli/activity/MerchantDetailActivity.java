/*
 * Shows one merchant, passed in as the activity parameter from the merchant list, and toggles its
 * registration authority. initViews fills the labels from that merchant, styles the page by level
 * and binds the back and authority clicks. A click on the authority image asks the presenter for
 * the opposite state. The response comes to onAuthStateLoaded, which updates the image and the
 * merchant, then posts AUTH_REFRESH_EVENT so MerchantActivity reloads.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.helper.ChatUtils;
import com.app.model.protocol.AuthMemberStateP;
import com.app.model.protocol.bean.MerchantsB;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.presenter.MerchantDetailPresenter;
import com.app.qizhuli.view.AuthMemberStateView;
import com.app.qzl.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 商户管理详情
 */
public class MerchantDetailActivity extends QiBaseActivity implements View.OnClickListener, AuthMemberStateView {

    /**
     * Values sent to changeAuthState and stored with setRegister_auth; the response read in
     * onAuthStateLoaded uses 1 for open and 2 for closed.
     */
    public static final int AUTH_OPEN = 1;
    public static final int AUTH_CLOSE = 0;
    /**
     * Posted as a plain String on the default EventBus; MerchantActivity.onMainThread compares
     * events with it.
     */
    public static final String AUTH_REFRESH_EVENT = "auth_refresh";
    private MerchantDetailPresenter presenter;

    private View backView;// 返回

    private TextView titleView;// 标题
    private TextView levelView;// 当前用户
    private TextView endTimePromptView;// 结束时间前
    private TextView endTimeView;// 结束时间
    private TextView companyNameView;// 公司名称
    private TextView accountView;// 商户账号
    private TextView registerNameView;// 注册人名
    private TextView contactView;// 联系方式
    private TextView newTimeView;// 最新时间
    private TextView authStateView;// 用户状态

    private ImageView authorityImage;// 管理员权限
    private ImageView levelBackImage;// 背景图片

    private MerchantsB merchant;

    @Override
    protected BasePresenter getPresenter() {
        return obtainPresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_merchant_details);
        super.onCreateContent(savedInstanceState);
        this.initViews();
    }

    private void initViews() {
        backView = findViewById(R.id.v_back);

        titleView = (TextView) findViewById(R.id.tv_title);
        levelView = (TextView) findViewById(R.id.tv_level);
        endTimePromptView = (TextView) findViewById(R.id.tv_end_time_prompt);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        accountView = (TextView) findViewById(R.id.tv_merchant_account);
        registerNameView = (TextView) findViewById(R.id.tv_register_name);
        contactView = (TextView) findViewById(R.id.tv_contact_method);
        newTimeView = (TextView) findViewById(R.id.tv_new_time);
        authStateView = (TextView) findViewById(R.id.tv_auth_state);

        authorityImage = (ImageView) findViewById(R.id.iv_member_authority);
        levelBackImage = (ImageView) findViewById(R.id.iv_level_back);

        // Cast from the parameter passed by MerchantActivity's goTo call; every later line assumes
        // it is a non-null MerchantsB.
        this.merchant = (MerchantsB) getParam();
        // Standard, gold and diamond each choose a title, background and level label, and diamond
        // also turns three texts white; any other level keeps the layout defaults.
        if (merchant.getMember_level() == MerchantActivity.LEVEL_STAND) {
            titleView.setText(getString(R.string.app_stand_merchant));
            levelBackImage.setImageResource(R.drawable.img_stand_bg);
            levelView.setText(getString(R.string.app_stand_merchant_user));
        } else if (merchant.getMember_level() == MerchantActivity.LEVEL_GOLD) {
            titleView.setText(getString(R.string.app_gold_merchant));
            levelBackImage.setImageResource(R.drawable.img_gold_bg);
            levelView.setText(getString(R.string.app_gold_merchant_user));
        } else if (merchant.getMember_level() == MerchantActivity.LEVEL_DIAMOND) {
            titleView.setText(getString(R.string.app_diamond_merchant));
            levelBackImage.setImageResource(R.drawable.img_diamond_bg);
            levelView.setText(getString(R.string.app_diamond_merchant_user));
            endTimePromptView.setTextColor(getResources().getColor(R.color.whites));
            levelView.setTextColor(getResources().getColor(R.color.whites));
            endTimeView.setTextColor(getResources().getColor(R.color.whites));
        }

        endTimeView.setText(merchant.getMember_expire_text());
        companyNameView.setText(merchant.getMerchant_name());
        accountView.setText(merchant.getLogin_name());
        registerNameView.setText(merchant.getLeader_name());
        newTimeView.setText(merchant.getCreated_at_text());
        authStateView.setText(merchant.getMerchant_auth_text());
        contactView.setText(merchant.getMobile());

        // isOpen sets the starting image, and the click handler reads it again to pick the state
        // to request.
        if (merchant.isOpen()) authorityImage.setImageResource(R.drawable.img_auth_open);
        else authorityImage.setImageResource(R.drawable.img_auth_close);

        this.bindClicks();
    }

    private void bindClicks() {
        backView.setOnClickListener(this);
        authorityImage.setOnClickListener(this);
    }

    protected MerchantDetailPresenter obtainPresenter() {
        if (ChatUtils.isEmpty(presenter)) {
            presenter = new MerchantDetailPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_back: {
                finish();
            }
            break;
            case R.id.iv_member_authority: {// 管理员权限
                // Requests the opposite of the current state; the image and merchant only change
                // when the response arrives in onAuthStateLoaded.
                if (merchant.isOpen())
                    obtainPresenter().changeAuthState(merchant.getId(), AUTH_CLOSE);
                else obtainPresenter().changeAuthState(merchant.getId(), AUTH_OPEN);
            }
            break;
        }
    }

    // 返回授权状态,刷新数据
    @Override
    public void onAuthStateLoaded(AuthMemberStateP.AuthMemberStateB authMemberStateB) {
        // Response 2 shows closed and stores AUTH_CLOSE, and 1 shows open and stores AUTH_OPEN;
        // any other value changes neither, but the refresh event is still posted.
        if (authMemberStateB.getRegister_auth() == 2) {
            authorityImage.setImageResource(R.drawable.img_auth_close);
            merchant.setRegister_auth(AUTH_CLOSE);
        } else if (authMemberStateB.getRegister_auth() == 1) {
            authorityImage.setImageResource(R.drawable.img_auth_open);
            merchant.setRegister_auth(AUTH_OPEN);
        }
        EventBus.getDefault().post(AUTH_REFRESH_EVENT);
    }
}
