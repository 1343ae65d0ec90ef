/*
 * Shows one tab of orders filtered by a status passed in the fragment arguments. The list is built
 * the first time the fragment becomes visible, and an immediate refresh then asks the
 * OrderListPresenter for data. Pull-to-refresh and load-more go to the same presenter. Results
 * arrive through onOrderIndexLoaded, and an empty result is shown as a single placeholder order
 * flagged as default.
 */
package com.app.qizhuli.order2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.activity.QiBaseFragment;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.OrderIndexP;
import com.app.model.protocol.bean.OrderIndexB;
import com.app.qizhuli.adapter.OrderAdapter;
import com.app.qizhuli.presenter.OrderListPresenter;
import com.app.qizhuli.view.OrderListView;
import com.app.qzl.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.Arrays;

public class OrderFragment extends QiBaseFragment implements OrderListView {
    private Context context;

    private XRecyclerView listView;

    private OrderListPresenter presenter;

    private OrderAdapter adapter;

    /**
     * Guards setupList, so the list, its adapter and its listener are set up only once per
     * fragment instance.
     */
    private boolean dataLoaded = false;

    private int status = 0;

    @Override
    protected void onFragmentFirstVisible() {
        if (!dataLoaded){
            setupList();
            dataLoaded = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null)
            this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.framgnet_orderstate, container, false);
        setRootView(v);

        // Expects arguments holding an int "status". getInt returns 0 when the key is absent, and
        // null arguments would throw. The presenter field must already exist, created by
        // getPresenter.
        status = getArguments().getInt("status");
        presenter.setStatus(status);
        return v;
    }

    /**
     * Looks up views through the root view, so it must run after onCreateView has called
     * setRootView.
     */
    void setupList(){
        listView = (XRecyclerView) findViewById(R.id.xrecy_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setPullRefreshEnabled(true);
        adapter = new OrderAdapter(context, presenter);
        listView.setAdapter(adapter);

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        // Starts the first load through the refresh listener, which calls presenter.refresh.
        listView.refresh();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null)
            presenter = new OrderListPresenter(this);
        return presenter;
    }

    /**
     * 刷新订单
     */
    @Override
    public void onOrdersEmpty() {
        // Arrays.asList gives a fixed-size list holding one placeholder marked default, which the
        // adapter receives in place of real orders.
        OrderIndexB orderIndexB = new OrderIndexB();
        orderIndexB.setDefault(true);
        adapter.setOrders(Arrays.asList(orderIndexB));
    }
    @Override
    public void startRequestData() {
        super.startRequestData();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        if (listView != null){
            listView.refreshComplete();
            listView.loadMoreComplete();
        }
    }

    @Override
    public void requestDataFail(String error) {
        // A failure with an empty message shows nothing; any other failure shows its message as a
        // toast.
        if (!TextUtils.isEmpty(error)){
            showToast(error);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null)
            listView.destroy();
    }

    /**
     * 订单信息已加载
     * @param orderIndex 载入信息
     */
    @Override
    public void onOrderIndexLoaded(OrderIndexP orderIndex) {
        adapter.setOrders(orderIndex.getOrder_products());
    }
}
