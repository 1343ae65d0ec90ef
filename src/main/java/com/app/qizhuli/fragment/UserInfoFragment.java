/*
 * Shows the user center. On view creation it looks up the views and asks the UserCenterPresenter
 * for the user summary and the order navigation, and it fills the screen in onUserLoaded and
 * onOrderNavLoaded. The member level from onUserLoaded sets colors and backgrounds, decides which
 * rows show and sets the backstage grid's count; it is also kept in memberLevel for the grid's
 * click handler. The order navigation is stored whole in orderNav for the all-orders row and for
 * onNavIndex, which open MyOrderActivity for a result. Results with request code 10010 reload the
 * navigation, and results with 10011 redraw the cached user.
 */
package com.app.qizhuli.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.QiBaseFragment;
import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.helper.ChatUtils;
import com.app.model.APIDefineConst;
import com.app.model.BootStrap;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.OrderNavP;
import com.app.model.protocol.UserSimpleP;
import com.app.qizhuli.view.OrderNavView;
import com.app.qizhuli.activity.MyOrderActivity;
import com.app.qizhuli.activity.SettingActivity;
import com.app.qizhuli.adapter.BackstageMenuAdapter;
import com.app.qizhuli.adapter.OrderStatusAdapter;
import com.app.qizhuli.presenter.UserCenterPresenter;
import com.app.qizhuli.login.AuthenticationMsgActivity;
import com.app.qzl.R;
import com.app.widget.CircleImageView;
import com.app.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心
 **/

public class UserInfoFragment extends QiBaseFragment implements View.OnClickListener, OrderNavView {

    private ImageView customerServiceIcon;/** 客服图标 */
    private ImageView settingIcon;/** 设置图标 */
    private CircleImageView avatarImage;/** 用户头像 */
    private TextView userNameText;/** 用户名 */
    private ImageView gradeBackground;/** 等级背景 */
    private TextView gradeText;/** 等级 */
    private TextView expireText;/** 等级到期时间 */
    private TextView renewalsText;/** 续费 */
    private ImageView topBackground;/** 顶部背景 */

    private NoScrollGridView orderStatusGrid;/** 订单导航 */
    private OrderStatusAdapter orderStatusAdapter;/** 订单导航适配器 */

    // 认证有关
    private RelativeLayout certificationLayout;/** 公司认证布局 */
    private TextView certificationStatusText;/** 公司认证状态 */

    // 后台菜单
    private NoScrollGridView backstageGrid;
    private BackstageMenuAdapter backstageAdapter;/** 后台菜单适配器 */

    // 邀请码相关
    private RelativeLayout inviteCodeLayout;/** 邀请码布局 */
    private RelativeLayout allOrderLayout;/** 全部订单布局 */

    private OrderNavP orderNav;
    private UserCenterPresenter presenter = null;
    private ImageLoader imageLoader = new ImageLoader(0);

    /**
     * Set in onAttach and cleared in onDetach. initViews falls back to the runtime context when it
     * is null, so the adapters get a context.
     */
    private Context context;
    /**
     * Stays zero until onUserLoaded runs, so an early tap on the backstage grid takes the non-5
     * branch.
     */
    private int memberLevel;

    /**
     * Becomes true in initViews; onActivityResult ignores all results until then.
     */
    private boolean initialized = false;

    @Override
    protected BasePresenter getPresenter() {
        // Created once; refreshData and the click handlers use this field directly.
        if (null == presenter) {
            presenter = new UserCenterPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a non-null context replaces the stored one.
        if (null != context) {
            this.context = context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
        setRootView(view);
        // initViews must run before bindListeners, because the listeners are set on views that
        // initViews looks up.
        initViews(view);// 初始化View
        bindListeners(); // 绑定监听
        return view;
    }

    /**
     * True once onCreateView has run initViews, which is the point from which the views written by
     * the load callbacks exist.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 刷新用户数据
     */
    public void refreshData() {
        // Results come back through onUserLoaded and onOrderNavLoaded.
        presenter.loadUser();// 用户简单信息
        presenter.loadOrderNav();// 订单导航栏
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        if (null == context) {
            context = RuntimeData.getInstance().getContext();
        }
        // The loads start before the views below are looked up. onUserLoaded and onOrderNavLoaded
        // write to these views and adapters, so their results must arrive after this method
        // returns.
        initialized = true;
        refreshData();
        // 展示View操作
        customerServiceIcon = (ImageView) view.findViewById(R.id.iv_customer_service);
        settingIcon = (ImageView) view.findViewById(R.id.iv_user_setting);
        avatarImage = (CircleImageView) view.findViewById(R.id.img_user_photo);
        avatarImage.setBorder(Color.WHITE, 3);// 用户头像白框
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        gradeBackground = (ImageView) view.findViewById(R.id.iv_gredes_bg);// 等级背景
        gradeText = (TextView) view.findViewById(R.id.tv_user_grades);// 等级
        expireText = (TextView) view.findViewById(R.id.tv_grades_time);// 等级有效期
        renewalsText = (TextView) view.findViewById(R.id.tv_user_renewals);//续费
        // 认证相关
        certificationLayout = (RelativeLayout) view.findViewById(R.id.rl_corporate_certification);//认证布局
        certificationStatusText = (TextView) view.findViewById(R.id.tv_certification_status);
        inviteCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_invite_code);
        allOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_all_order);

        topBackground = (ImageView) view.findViewById(R.id.iv_top_bg);

        // 订单导航栏
        orderStatusGrid = (NoScrollGridView) view.findViewById(R.id.grid_order_status);
        // The order adapter is also given the presenter, while the backstage adapter gets only the
        // context.
        orderStatusAdapter = new OrderStatusAdapter(context, presenter);
        orderStatusGrid.setAdapter(orderStatusAdapter);
        // 后台菜单
        backstageGrid = (NoScrollGridView) view.findViewById(R.id.grid_user_my_backstage);
        backstageAdapter = new BackstageMenuAdapter(context);
        backstageGrid.setAdapter(backstageAdapter);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // 联系客服
        customerServiceIcon.setOnClickListener(this);
        // 设置
        settingIcon.setOnClickListener(this);
        // 全部订单
        allOrderLayout.setOnClickListener(this);
        // 续费
        renewalsText.setOnClickListener(this);
        // 公司认证
        certificationLayout.setOnClickListener(this);
        //邀请码
        inviteCodeLayout.setOnClickListener(this);
        // 后台
        backstageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Level 5 sends every menu position to the merchants page. Other levels map
                // positions 0, 1 and 2 to the wallet, the package meals and the merchants.
                if (memberLevel == 5) {
                    // 标准会员打开升级页面
                    AppController.getInstance().openMerchants();
                } else {
                    if (position == 0) {
                        // 打开优惠券列表
                        AppController.getInstance().openWallet();
                    } else if (position == 1) {
                        // 我的收藏
                        AppController.getInstance().openPackageMeals();
                    } else if (position == 2) {
                        // 会员页面
                        AppController.getInstance().openMerchants();
                    }
                }
            }
        });
    }


    /**
     * 订单导航回调
     */
    @Override
    public void onOrderNavLoaded(OrderNavP p) {
        // A null result leaves the previous navigation and grid unchanged.
        if (null != p) {
            this.orderNav = p;
            // Keeps only entries with a non-empty name other than 全部订单, so names [全部订单, A, B]
            // become [A, B]. orderNav still holds the unfiltered list, and an empty filtered list
            // leaves the grid data unchanged.
            List temp = new ArrayList<>();
            // 不展示全部订单
            for (int i = 0; i < p.order_nav.size(); i++) {
                if (!TextUtils.isEmpty(p.order_nav.get(i).getName())
                        && !p.order_nav.get(i).getName().equals("全部订单")) {
                    temp.add(p.order_nav.get(i));
                }
            }
            if (temp.size() > 0) {
                orderStatusAdapter.setData(temp);
            }
        }
    }

    /**
     * 用户简单信息回调
     */
    @Override
    public void onUserLoaded(UserSimpleP p) {
        // Each text or image is replaced only when the new value is non-empty, so a blank value
        // keeps whatever was shown before.
        if (!TextUtils.isEmpty(p.getAvatar_small_url())) {
            imageLoader.display(p.getAvatar_small_url(), avatarImage, R.drawable.icon_default_photo);
        }
        if (!TextUtils.isEmpty(p.getMobile())) {
            userNameText.setText(p.getMobile());
        }
        if (!TextUtils.isEmpty(p.getMerchant_auth_text())) {
            certificationStatusText.setText(p.getMerchant_auth_text());
        }
        if (!TextUtils.isEmpty(p.getMember_level_text())) {
            gradeText.setText(p.getMember_level_text());
        }
        // An unexpired member sees the expiry prefix plus the date text when one is given; an
        // expired member sees the expired message whatever the date text is.
        if (!p.isIs_expired()) {
            if (!TextUtils.isEmpty(p.getMember_expire_text())) {
                expireText.setText(getResString(R.string.txt_user_expire_time) + p.getMember_expire_text());
            }
        } else {
            expireText.setText(getResString(R.string.txt_user_expire));
        }
        // 会员等级
        memberLevel = p.getMember_level();
        // 根据不同等级显示不同的对象
        if (p.getMember_level() == 5) {
            // Level 5 gets one backstage entry, a renewal button, dark text and no invite-code
            // row. Levels 10 and 15 get three entries, the invite-code row and gold or diamond
            // styling. Level 20 hides the renewal, grade and expiry views and keeps its text
            // colors. Each branch sets visibility itself because an earlier load may have hidden
            // views; any other level leaves every view as it was.
            backstageAdapter.setCount(1);
            renewalsText.setVisibility(View.VISIBLE);
            gradeText.setTextColor(Color.parseColor("#2D2D2D"));
            expireText.setTextColor(Color.parseColor("#2D2D2D"));
            gradeText.setVisibility(View.VISIBLE);
            expireText.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.GONE);
            gradeBackground.setImageResource(R.drawable.img_user_standard_bg);
            topBackground.setImageResource(R.drawable.img_user_standard_top_bg);
            renewalsText.setBackgroundResource(R.drawable.shape_standard_renewals_bg);
        } else if (p.getMember_level() == 10) {
            backstageAdapter.setCount(3);
            renewalsText.setVisibility(View.VISIBLE);
            gradeText.setTextColor(Color.parseColor("#5C4115"));
            expireText.setTextColor(Color.parseColor("#5C4115"));
            gradeText.setVisibility(View.VISIBLE);
            expireText.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.VISIBLE);
            gradeBackground.setImageResource(R.drawable.img_user_gold_bg);
            topBackground.setImageResource(R.drawable.img_user_gold_top_bg);
            renewalsText.setBackgroundResource(R.drawable.shape_gold_renewals_bg);
        } else if (p.getMember_level() == 15) {
            backstageAdapter.setCount(3);
            renewalsText.setVisibility(View.VISIBLE);
            gradeText.setTextColor(Color.parseColor("#CFDDFF"));
            expireText.setTextColor(Color.parseColor("#CFDDFF"));
            gradeText.setVisibility(View.VISIBLE);
            expireText.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.VISIBLE);
            gradeBackground.setImageResource(R.drawable.img_user_diamond_bg);
            topBackground.setImageResource(R.drawable.img_user_diamond_top_bg);
            renewalsText.setBackgroundResource(R.drawable.shape_diamond_renewals_bg);
        } else if (p.getMember_level() == 20) {
            backstageAdapter.setCount(3);
            renewalsText.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
            expireText.setVisibility(View.GONE);
            gradeBackground.setImageResource(R.drawable.img_user_partner_bg);
            topBackground.setImageResource(R.drawable.img_user_partner_top_bg);
            inviteCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 客服
            case R.id.iv_customer_service:
                BootStrap bootStrap = QiRuntimeData.getInstance().getBootStrap();
                // Without bootstrap data this tap requests it, and the call is placed once it
                // arrives.
                if (bootStrap == null) {
                    presenter.loadBootStrap();
                } else {
                    // Dials the cooperation phone number from the cached bootstrap data.
                    ChatUtils.callPhone(getActivity(), bootStrap.getCooperation_phone_number());
                }
                break;
            // 设置
            case R.id.iv_user_setting:
                goTo(SettingActivity.class);
                break;
            // 全部订单
            case R.id.rl_all_order:
                if (null != orderNav) {
                    // Uses the status of the first entry in the unfiltered navigation list.
                    // Nothing happens until onOrderNavLoaded has stored a navigation.
                    onNavIndex(orderNav.order_nav.get(0).getStatus());
                }
                break;
            // 续费
            case R.id.tv_user_renewals:
                // Opens the member groups web page for renewal.
                AppController.getInstance().openWebPage(APIDefineConst.API_MEMBER_GROUPS);
                break;
            // 公司认证
            case R.id.rl_corporate_certification:
                // Request code 10011 is matched in onActivityResult, which redraws the cached
                // current user.
                goToForResult(AuthenticationMsgActivity.class, null, 10011);
                break;
            // 邀请码
            case R.id.rl_invite_code:
                AppController.getInstance().openInviteCode();
                break;
        }
    }

    /**
     * 跳转所有订单
     *
     * @param index 当前选择的index值
     */
    @Override
    public void onNavIndex(int index) {
        // Passes the chosen status and the whole navigation to MyOrderActivity. Request code 10010
        // makes onActivityResult reload the navigation on return.
        if (null != orderNav) {
            FilterParam filterParam = new FilterParam();
            filterParam.setStatus(index);
            filterParam.setOrderNav(orderNav);
            goToForResult(MyOrderActivity.class, filterParam, 10010);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only after initViews. The result code is not checked, so returning
        // without a result also triggers the reload.
        if (initialized) {
            switch (requestCode) {
                case 10011:
                    // Redraws from the user already held by AppDataController instead of
                    // requesting it again.
                    UserSimpleP simpleP = AppDataController.getInstance().getCurrentUser();
                    if (null != simpleP) {
                        this.onUserLoaded(simpleP);
                    }
                    break;
                case 10010:
                    presenter.loadOrderNav();
                    break;
            }
        }
        // The base class is called for every request code, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
