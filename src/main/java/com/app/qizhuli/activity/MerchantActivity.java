/*
 * Lists the merchants under the signed-in user, shows a header of member counts and lets the user
 * create new merchants. initViews asks the presenter to load; onUserLoaded then fills the header,
 * adds it once, builds the type-choice dialog, starts the list through recyclerView.refresh() and
 * sets up the create button. Merchant pages arrive in onMerchantsLoaded, either replacing the list
 * on a pull-to-refresh or appending to it, and requestDataFinish ends both loading indicators. A
 * String event on the default EventBus, posted by MerchantDetailActivity, triggers a full reload.
 * The level constants are matched against member_level values, and the choice constants are sent
 * as choose_type.
 */
package com.app.qizhuli.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.helper.ChatUtils;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.MerchantsB;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.adapter.MerchantAdapter;
import com.app.qizhuli.presenter.MerchantPresenter;
import com.app.qizhuli.view.UserMerchantsView;
import com.app.qzl.R;
import com.app.util.DeviceInfoUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.noober.background.BackgroundLibrary;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商户管理列表
 */
public class MerchantActivity extends QiBaseActivity implements UserMerchantsView {

    /**
     * Member level codes compared with getMember_level(); gold, diamond and super decide what the
     * header shows and which merchants can be created.
     */
    public static final int LEVEL_STAND = 5;
    public static final int LEVEL_GOLD = 10;
    public static final int LEVEL_DIAMOND = 15;
    public static final int LEVEL_SUPER = 20;

    /**
     * choose_type codes sent with createMerchant; they use the same numbers as the matching
     * levels.
     */
    public static final int CHOOSE_STAND = 5;
    public static final int CHOOSE_GOLD = 10;
    public static final int CHOOSE_DIAMOND = 15;

    private MerchantPresenter presenter;

    private XRecyclerView recyclerView;
    private MerchantAdapter merchantAdapter;

    private View promptView;

    private TextView titleOneView;
    private TextView numOneView;
    private TextView titleTwoView;
    private TextView numTwoView;
    private View headerView;
    /**
     * Keeps the header from being added again when onUserLoaded runs a second time, such as after
     * an auth refresh event.
     */
    private boolean headerAdded;

    /**
     * Null until the first onUserLoaded, and the refresh and load-more callbacks do nothing until
     * it is set.
     */
    private UserSimpleP userInfo;
    /**
     * Rebuilt by showChooseTypeDialog on each onUserLoaded; the create button shows it for super
     * members.
     */
    private Dialog chooseTypeDialog;

    @Override
    protected BasePresenter getPresenter() {
        return obtainPresenter();
    }

    /**
     * Builds the presenter on the first call and returns it after that; getPresenter delegates
     * here.
     */
    protected MerchantPresenter obtainPresenter() {
        if (ChatUtils.isEmpty(presenter)) {
            presenter = new MerchantPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate so it is in place before the layout is inflated.
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_merchant);
        super.onCreateContent(savedInstanceState);
        this.initViews();
        // Pairs with the unregister in onDestroy; onMainThread receives String events.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MerchantActivity.this.finish();
            }
        });
        setTitle(getString(R.string.app_user_manager));

        recyclerView = (XRecyclerView) findViewById(R.id.rv_goods);
        promptView = findViewById(R.id.v_prompt);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Inflated with no parent and attached only in onUserLoaded, once the counts are known.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_merchant_top, null);
        titleOneView = (TextView) headerView.findViewById(R.id.tv_title_1);
        titleTwoView = (TextView) headerView.findViewById(R.id.tv_title_2);
        numOneView = (TextView) headerView.findViewById(R.id.tv_num_1);
        numTwoView = (TextView) headerView.findViewById(R.id.tv_num_2);

        this.initListeners();
        // Starts with the user summary, not the list; the list is first requested from
        // onUserLoaded.
        this.obtainPresenter().loadData();
    }

    private void initListeners() {
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!ChatUtils.isEmpty(userInfo)) {
                    obtainPresenter().refreshMerchants();
                }
            }

            @Override
            public void onLoadMore() {
                if (!ChatUtils.isEmpty(userInfo)) {
                    obtainPresenter().loadMoreMerchants();
                }
            }
        });
    }

    @Override
    public void requestDataFinish() {
        // Called for both refresh and load-more requests, so both indicators are ended each time.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
        super.requestDataFinish();
    }

    @Override
    public void onUserLoaded(UserSimpleP userSimple) {
        if (ChatUtils.isEmpty(userSimple)) return;
        titleOneView.setText(getString(R.string.app_user_stand_ed));
        numOneView.setText(userSimple.getStandard_member_num());
        // Gold and diamond show the remaining standard quota and super shows the remaining diamond
        // quota; other levels, such as standard, leave the second title and number as the layout
        // has them.
        if (userSimple.getMember_level() == LEVEL_GOLD || userSimple.getMember_level() == LEVEL_DIAMOND) {
            titleTwoView.setText(getString(R.string.app_user_stand__rest));
            numTwoView.setText(userSimple.getSurplus_standard_member_num());
        } else if (userSimple.getMember_level() == LEVEL_SUPER) {
            titleTwoView.setText(getString(R.string.app_user_diamond_rest));
            numTwoView.setText(userSimple.getSurplus_diamond_member_num());
        }
        this.userInfo = userSimple;

        if (!headerAdded) {
            recyclerView.addHeaderView(headerView);
            headerAdded = true;
        }

        // 选择创建用户类型
        this.showChooseTypeDialog();

        // Runs after userInfo is set, so the onRefresh guard passes and refreshMerchants loads the
        // first page.
        recyclerView.refresh();
        setRightText(getString(R.string.app_user_create), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gold and diamond create a standard merchant directly without any dialog, super
                // picks a type in the dialog, and any other level does nothing.
                if (userInfo.getMember_level() == LEVEL_GOLD || userInfo.getMember_level() == LEVEL_DIAMOND) {
                    userInfo.setChoose_type(CHOOSE_STAND);
                    AppController.getInstance().createMerchant(userInfo);
                } else if (userInfo.getMember_level() == LEVEL_SUPER) {
                    if (ChatUtils.isEmpty(chooseTypeDialog)) showChooseTypeDialog();
                    else chooseTypeDialog.show();
                }
            }
        });
    }

    @Override
    public void onMerchantsLoaded(boolean isPullToRefresh, List<MerchantsB> merchants) {
        // A pull-to-refresh drops the adapter so a new one replaces the list; otherwise the page
        // is appended. The empty prompt is only updated when a new adapter is built, so an empty
        // load-more page leaves it unchanged; for example, a refresh returning zero merchants
        // shows the prompt over an empty adapter.
        if (isPullToRefresh) {
            merchantAdapter = null;
        }
        if (ChatUtils.isEmpty(merchantAdapter)) {
            if (ChatUtils.isEmpty(merchants)) promptView.setVisibility(View.VISIBLE);
            else promptView.setVisibility(View.GONE);
            merchantAdapter = new MerchantAdapter(this, merchants, new MerchantAdapter.OnMerchantClickListener() {
                @Override
                public void onMerchantClick(MerchantsB merchant) {
                    goTo(MerchantDetailActivity.class, merchant);
                }
            });
            recyclerView.setAdapter(merchantAdapter);
        } else {
            merchantAdapter.addData(merchants);
        }
    }

    // 显示选择商户类型
    private void showChooseTypeDialog() {
        // With no user loaded, the function returns and the previous dialog, if any, is kept.
        if (ChatUtils.isEmpty(userInfo)) return;
        chooseTypeDialog = new Dialog(this, R.style.custom_dialog2);
        View chooseTypeView = LayoutInflater.from(this).inflate(R.layout.layout_choose_type_merchant, null);
        View viewStand = chooseTypeView.findViewById(R.id.v_stand);
        View viewGold = chooseTypeView.findViewById(R.id.v_gold);
        View viewDiamond = chooseTypeView.findViewById(R.id.v_diamond);
        View viewLine2 = chooseTypeView.findViewById(R.id.v_line2);
        View viewCancel = chooseTypeView.findViewById(R.id.v_cancel);

        // Gold and diamond offer standard; super offers standard and diamond. The gold option's
        // visibility is never set here, so it keeps its layout value (shown).
        if (userInfo.getMember_level() == LEVEL_GOLD) {
            viewStand.setVisibility(View.VISIBLE);
        } else if (userInfo.getMember_level() == LEVEL_DIAMOND) {
            viewStand.setVisibility(View.VISIBLE);
        } else if (userInfo.getMember_level() == LEVEL_SUPER) {
            viewStand.setVisibility(View.VISIBLE);
            viewDiamond.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
        }

        // One listener serves all four options; each choice writes choose_type into the shared
        // userInfo before createMerchant, then dismisses the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.v_stand: {// 标准
                        userInfo.setChoose_type(CHOOSE_STAND);
                        AppController.getInstance().createMerchant(userInfo);
                        chooseTypeDialog.dismiss();
                    }
                    break;
                    case R.id.v_gold: {// 黄金
                        userInfo.setChoose_type(CHOOSE_GOLD);
                        AppController.getInstance().createMerchant(userInfo);
                        chooseTypeDialog.dismiss();
                    }
                    break;
                    case R.id.v_diamond: {// 钻石
                        userInfo.setChoose_type(CHOOSE_DIAMOND);
                        AppController.getInstance().createMerchant(userInfo);
                        chooseTypeDialog.dismiss();
                    }
                    break;
                    case R.id.v_cancel: {
                        chooseTypeDialog.dismiss();
                    }
                    break;
                }
            }
        };

        viewStand.setOnClickListener(onClickListener);
        viewGold.setOnClickListener(onClickListener);
        viewDiamond.setOnClickListener(onClickListener);
        viewCancel.setOnClickListener(onClickListener);

        chooseTypeDialog.setCancelable(true);
        chooseTypeDialog.setContentView(chooseTypeView);
        // The dialog window is centred and sized to the full screen width and height.
        WindowManager.LayoutParams params = chooseTypeDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DeviceInfoUtil.getScreenWidth(this);
        params.height = DeviceInfoUtil.getScreenHeight(this);
        chooseTypeDialog.getWindow().setAttributes(params);
    }

    // 接收上一个页面发送的刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String event) {
        // Any other String on the default bus is ignored. A reload calls onUserLoaded again, which
        // refreshes the counts, rebuilds the dialog and refreshes the list.
        if (ChatUtils.isEqual(event, MerchantDetailActivity.AUTH_REFRESH_EVENT)) {
            obtainPresenter().loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
