/*
 * Shows brands in a four-column pull-to-refresh grid and leaves the data work to a
 * BrandsPresenter. The first page is requested in onAfterCreate, and the pull-down and pull-up
 * gestures call refresh and loadMore on that same presenter. Results come back through
 * onBrandsLoaded, which clears or extends the brands list the adapter was built with, and
 * requestDataFinish ends the grid's loading indicators.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.BrandsB;
import com.app.qizhuli.adapter.BrandAdapter;
import com.app.qizhuli.presenter.BrandsPresenter;
import com.app.qizhuli.view.BrandListView;
import com.app.qzl.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表
 */

public class BrandsListActivity extends QiBaseActivity implements BrandListView {

    private BrandsPresenter presenter;

    private XRecyclerView recyclerView;
    private BrandAdapter adapter;

    /**
     * Handed to BrandAdapter in initViews; onBrandsLoaded edits this same list and then notifies
     * the adapter instead of building a new one.
     */
    private List<BrandsB> brands = new ArrayList<BrandsB>();

    /**
     * MVP 注册或获取Presenter
     */
    @Override
    protected BasePresenter getPresenter() {
        return ensurePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        setContentView(R.layout.activity_brands_list);

        initViews();
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        ensurePresenter().refresh();
    }

    /**
     * getPresenter and every load call go through here, so whichever runs first builds the
     * BrandsPresenter and later calls reuse it.
     */
    protected BrandsPresenter ensurePresenter() {
        if (ChatUtils.isNull(presenter)) {
            presenter = new BrandsPresenter(this);
        }

        return presenter;
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.txt_top_center);
        titleText.setText(R.string.app_brands_title);
        titleText.setVisibility(View.VISIBLE);

        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.gv_view_more);
        // Four cells per row, so ten brands, for example, fill three rows of four, four and two.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setPullRefreshEnabled(true);

        adapter = new BrandAdapter(this, brands);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh() {
                ensurePresenter().refresh();
            }

            /**
             * 上拉加载
             */
            @Override
            public void onLoadMore() {
                ensurePresenter().loadMore();
            }
        });
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are ended because this callback does not say whether a refresh or a
        // load-more finished; the null check covers a call made before initViews has found the
        // view.
        if (null != recyclerView) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onBrandsLoaded(boolean isRefresh, List<BrandsB> list) {
        // A refresh replaces the current brands with the new page; otherwise the page is appended
        // below what is already shown.
        if (isRefresh) {
            brands.clear();
        }
        brands.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != recyclerView) {
            recyclerView.destroy();
        }
    }
}
