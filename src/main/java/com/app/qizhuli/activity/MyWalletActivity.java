/*
 * Shows the wallet's balance and a filtered, paged history of balance changes, with
 * BalancePresenter doing the loading. On startup it looks up the views, binds the listeners, shows
 * the cached balance and requests fee types. onFeeTypes builds the type popup, selects the first
 * type and runs the first search. searchParam is the shared filter: the search button sets order
 * id and mobile, a popup choice sets the fee type and clears both, and pull-refresh and load-more
 * reuse it unchanged. Results reach the adapter through onBalanceHistories, and requestDataFinish
 * stops both list indicators.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.navigation.AppDataController;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.BalanceHistoriesP;
import com.app.model.protocol.FeeTypesP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.BalanceSearchB;
import com.app.model.protocol.bean.FeeTypesB;
import com.app.qizhuli.view.BalanceView;
import com.app.qizhuli.adapter.WalletHistoryAdapter;
import com.app.qizhuli.presenter.BalancePresenter;
import com.app.qzl.R;
import com.app.views.FeeTypePopup;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * title:我的钱包
 */
public class MyWalletActivity extends QiBaseActivity implements View.OnClickListener,BalanceView {

    /**
     * Balance text, set from the cached current user in loadBalance.
     */
    private TextView subsidyBalanceText;
    private TextView withdrawText;
    private EditText orderNoEdit;
    private EditText buyerAccountEdit;
    private TextView searchText;
    private TextView feeTypeText;
    private XRecyclerView historyRecyclerView;
    private WalletHistoryAdapter historyAdapter;
    /**
     * Current search filter, read by every search, refresh and load-more call.
     */
    private BalanceSearchB searchParam;
    /**
     * Null until a non-empty fee-type list arrives; until then, tapping the type selector opens
     * nothing.
     */
    private FeeTypePopup feeTypePopup;
    /**
     * Snapshot of the current user taken at creation, used for the default-bank check before
     * withdrawing.
     */
    private UserSimpleP user;
    private BalancePresenter presenter = null;
    /**
     * Copy of the last non-empty fee-type list; popup positions index into it.
     */
    private List<FeeTypesB> feeTypes =new ArrayList<>();

    @Override
    protected BasePresenter getPresenter() {
        // Created once; initViews hands this field to the adapter, so it must already be set by
        // then.
        if (presenter == null) {
            presenter = new BalancePresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mywallet);
        super.onCreateContent(savedInstanceState);
        initViews();
        bindListeners();
        loadBalance();
        searchParam = new BalanceSearchB();
        user = AppDataController.getInstance().getCurrentUser();
    }

    private void initViews() {

        setTitle(R.string.txt_my_wallet);
        setLeftPic(R.drawable.icon_back_finish,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the soft keyboard for this view's window before the screen
                        // finishes.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        finish();
                    }
                });

        // The right-hand title text opens the withdrawal records screen.
        setRightText(R.string.txt_withdrawals_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().openWithdrawRecords();
            }
        });
        subsidyBalanceText=(TextView)findViewById(R.id.tv_subsidy_balance_diamond);
        withdrawText=(TextView)findViewById(R.id.tv_withdraw_diamond);
        orderNoEdit=(EditText)findViewById(R.id.edt_order_no);
        buyerAccountEdit=(EditText) findViewById(R.id.edt_buyer_account);
        searchText=(TextView)findViewById(R.id.tv_search);
        feeTypeText=(TextView)findViewById(R.id.tv_subsidy);
        historyRecyclerView = (XRecyclerView) findViewById(R.id.xrecy_view_subsidy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh calls searchBalance and scrolling to the end calls loadMoreBalance, both
        // with the same searchParam.
        historyRecyclerView.setPullRefreshEnabled(true);
        historyAdapter=new WalletHistoryAdapter(this,presenter);
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.searchBalance(searchParam);
            }

            @Override
            public void onLoadMore() {
                presenter.loadMoreBalance(searchParam);
            }
        });
    }

    private void bindListeners() {

        withdrawText.setOnClickListener(this);
        feeTypeText.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    private void loadBalance() {
        UserSimpleP user = AppDataController.getInstance().getCurrentUser();
        // The balance text is replaced only when the cached user has a non-empty balance.
        if (null != user && !TextUtils.isEmpty(user.getBalance())) {
            subsidyBalanceText.setText(user.getBalance());
        }
        // The fee-type response, through onFeeTypes, is what starts the first history search.
        presenter.loadFeeTypes();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_withdraw_diamond) {
            // Withdrawing needs a default bank on the user snapshot; otherwise a toast asks the
            // user to set one.
            if (null == user || null == user.getDefault_bank()) {
                showToast(R.string.txt_set_default_bank);
            } else {
                AppController.getInstance().openWithdraw();
            }
        }else if(v.getId()==R.id.tv_search){
            // Both fields are taken as they are: a blank one searches without it.
            searchParam.setOrder_id(orderNoEdit.getText().toString().trim());
            searchParam.setMobile(buyerAccountEdit.getText().toString().trim());
            presenter.searchBalance(searchParam);
        }else if(v.getId()==R.id.tv_subsidy){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (feeTypePopup != null) {
                feeTypePopup.setWidth(feeTypeText.getWidth());
                // Width is matched to the selector, and the negative y offset (say -40 for a
                // 40px-high selector) places the popup over the selector instead of below it.
                feeTypePopup.showAsDropDown(feeTypeText, 0, -feeTypeText.getHeight());
            }
        }
    }

    @Override
    public void onFeeTypes(FeeTypesP fee) {
        // A null or empty list changes nothing: no popup is built and no search runs.
        if(fee!=null&&fee.getFee_types()!=null&&fee.getFee_types().size()>0){
            feeTypePopup = new FeeTypePopup(this, fee.getFee_types(), feeTypeClickListener);
            feeTypes.clear();
            feeTypes.addAll(fee.getFee_types());
            feeTypeText.setText(fee.getFee_types().get(0).getText());
            // The first type becomes the initial filter, so the first search is for that type.
            searchParam.setFee_type(fee.getFee_types().get(0).getIndex());
            presenter.searchBalance(searchParam);
        }
    }


    @Override
    public void onBalanceHistories(BalanceHistoriesP histories) {
        // Each result set from search, refresh or load-more is handed to the adapter as it
        // arrives.
        historyAdapter.updateHistories(histories);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // A touch-down that no child view consumes hides the keyboard, and the event still goes on
        // to the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Choosing a type clears the order and mobile filters, both on screen and in searchParam,
     * before searching, so results are for that type alone.
     */
    private AdapterView.OnItemClickListener feeTypeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            feeTypePopup.dismiss();
            feeTypeText.setText(feeTypes.get(position).getText());
            searchParam.setFee_type(feeTypes.get(position).getIndex());
            orderNoEdit.setText("");
            searchParam.setOrder_id("");
            buyerAccountEdit.setText("");
            searchParam.setMobile("");
            presenter.searchBalance(searchParam);

        }
    };
    @Override
    public void requestDataFinish() {
        // Stops both indicators, whichever kind of request just finished.
        if(historyRecyclerView!=null){
            historyRecyclerView.refreshComplete();
            historyRecyclerView.loadMoreComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the popup reference and releases the list view's resources when the screen is
        // destroyed.
        if(feeTypePopup != null){
            this.feeTypePopup = null;
        }
        if(historyRecyclerView!=null){
            historyRecyclerView.destroy();
        }
    }
}
