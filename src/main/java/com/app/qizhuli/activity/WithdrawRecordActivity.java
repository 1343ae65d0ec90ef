/*
 * Shows the withdrawal history screen: a pull-to-refresh list fed by WithdrawHistoryPresenter, and
 * a text field with the current user's withdrawn amount. onCreateContent sets the layout, wires
 * the list so that refresh and load-more go to the presenter, and starts the first refresh. The
 * presenter then calls back onWithdrawHistoriesLoaded with data and requestDataFinish to stop the
 * list's loading indicators. The presenter is the object shared by the base class, the adapter and
 * the loading listener.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.WithdrawHistoriesP;
import com.app.qizhuli.adapter.WithdrawHistoryAdapter;
import com.app.qizhuli.presenter.WithdrawHistoryPresenter;
import com.app.qizhuli.view.WithdrawHistoryView;
import com.app.qzl.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 提现记录
 */
public class WithdrawRecordActivity extends QiBaseActivity implements WithdrawHistoryView {

    private WithdrawHistoryAdapter adapter ;

    private XRecyclerView recyclerView ;

    //已提现金额
    private TextView amountText ;

    private WithdrawHistoryPresenter presenter = null ;


    /**
     * Creates the presenter on the first call and returns that same instance afterwards, so the
     * base class and this screen share one presenter.
     */
    @Override
    protected BasePresenter getPresenter()
    {
        if (presenter == null){
            presenter = new WithdrawHistoryPresenter(this) ;
        }
        return presenter ;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        // The layout has to be set before initViews, so that its findViewById calls find the list
        // and the amount text.
        setContentView(R.layout.activity_withdrawrecord) ;

        super.onCreateContent(savedInstanceState) ;

        initViews() ;

        initPlaceholder() ;

        showWithdrawAmount() ;
    }


    /**
     * 初始化视图
     */
    private void initViews(){

        setTitle(R.string.txt_withdrawals_record);

        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawRecordActivity.this.finish();
            }
        });

        amountText = (TextView)findViewById(R.id.tv_amount_cash_withdrawals) ;

        recyclerView = (XRecyclerView)findViewById(R.id.xrecy_view_subsidy) ;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);

        adapter = new WithdrawHistoryAdapter(this , this.presenter) ;
        recyclerView.setAdapter(adapter);
        // onRefresh() forwards to presenter.refresh() and onLoadMore() to presenter.loadMore().
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.refresh() ;
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore() ;
            }
        });
        // refresh() runs the loading listener's onRefresh, so the first page is requested as soon
        // as the screen is built.
        recyclerView.refresh();
    }

    private void initPlaceholder(){
    }

    private void showWithdrawAmount(){
        // Reads the amount from the cached current user. With no user or an empty amount, the text
        // keeps whatever the layout defines.
        UserSimpleP userSimpleP = AppDataController.getInstance().getCurrentUser() ;
        if (userSimpleP != null){
            if (!TextUtils.isEmpty(userSimpleP.getWithdrew_amount())){
                amountText.setText(userSimpleP.getWithdrew_amount());
            }
        }
    }

    @Override
    public void onWithdrawHistoriesLoaded(WithdrawHistoriesP p)
    {
        // Only a non-empty list replaces the adapter's rows. A null response or an empty list
        // leaves the rows already shown.
        if (p != null && p.getWithdraw_histories() != null && p.getWithdraw_histories().size() >0){
            adapter.setHistories(p.getWithdraw_histories());
        }

    }


    @Override
    public void requestDataFinish() {
        // Ends both indicators, because this callback is not told whether the finished request was
        // a refresh or a load-more.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the list release its own resources after the base teardown. The null check covers
        // an activity torn down before initViews ran.
        if (recyclerView != null) {
            recyclerView.destroy();
        }
    }
}
