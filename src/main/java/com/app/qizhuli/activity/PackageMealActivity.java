/*
 * Lists product packages in a pull-to-refresh, paged XRecyclerView whose header holds two chip
 * rows, one for types and one for categories. Both filter lists start with a "whole" entry at
 * index 0. The presenter is asked for the filter values, and onFiltersLoaded appends them and
 * builds the chips. Refresh and load-more call PackageMealPresenter's resetAndSearch and loadMore,
 * and onPackageSearchLoaded replaces the list on page 1 and appends later pages. Tapping a chip
 * stores the selection, rebuilds that row, writes the filter into the presenter's search params
 * and refreshes.
 */
package com.app.qizhuli.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.FiltersP;
import com.app.model.protocol.PackageMealSearchP;
import com.app.model.protocol.bean.FiltersB;
import com.app.model.protocol.bean.ProductPackageB;
import com.app.qizhuli.adapter.PackageMealAdapter;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qizhuli.dialog.NoAddressDialog;
import com.app.qizhuli.dialog.ReviewDialog;
import com.app.qizhuli.presenter.PackageMealPresenter;
import com.app.qizhuli.view.SearchFilterView;
import com.app.qzl.R;
import com.app.util.DeviceInfoUtil;
import com.app.views.FlowLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PackageMealActivity extends QiBaseActivity implements SearchFilterView {

    private XRecyclerView recyclerView;
    private PackageMealAdapter adapter;
    private TextView titleText;

    private View headerView;
    private FlowLayout typeFlow;
    private FlowLayout categoryFlow;

    private PackageMealPresenter presenter;
    private List<String> typeNames;
    private List<FiltersB> categories;
    /**
     * These indexes point into typeNames and categories; 0 is the seeded "whole" entry, which
     * means no filter.
     */
    private int selectedTypeIndex = 0;
    private int selectedCategoryIndex = 0;
    /**
     * Shared with PackageMealAdapter and changed in place, so the adapter sees every refill.
     */
    private List<ProductPackageB> packages;
    @Override
    public BasePresenter getPresenter() {
        return ensurePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_package_meal);
        initViews();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.xrv_set_meal);
        // The content view is passed only for layout parameters. The header is not attached there,
        // since it is added to the recycler as a header below.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_package_meal, (ViewGroup) findViewById(android.R.id.content), false);
        typeFlow = (FlowLayout) headerView.findViewById(R.id.flow_price);
        categoryFlow = (FlowLayout) headerView.findViewById(R.id.flow_type);

        titleText = (TextView) this.findViewById(R.id.txt_top_center);
        titleText.setText(getResString(R.string.package_meal));
        titleText.setTextColor(Color.parseColor("#2A2A2A"));
        setLeftPic(R.drawable.icon_back_finish, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 数据初始化
     */
    private void initData() {
        typeNames = new ArrayList<>();
        typeNames.add(getResString(R.string.whole));

        categories = new ArrayList<>();
        // Placeholder for "whole". Its id is never sent, because chip 0 always sets the category
        // id to 0 explicitly.
        FiltersB filtersB = new FiltersB();
        filtersB.setId(0);
        filtersB.setName(getResString(R.string.whole));
        categories.add(filtersB);


        packages = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PackageMealAdapter(this,packages, new OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int index) {
                // Only merchant_auth 1 may open a package, and only with an address on file. Other
                // values show ReviewDialog with that value, and a missing address shows
                // NoAddressDialog.
                if(AppDataController.getInstance().getCurrentUser().getMerchant_auth()==1) {
                    if (AppDataController.getInstance().getCurrentUser().getUser_address() != null) {
                        AppController.getInstance().openPackageDetails(packages.get(index).getId());
                    } else {
                        new NoAddressDialog(PackageMealActivity.this).showDialog();
                    }
                }else{
                    new ReviewDialog((QiBaseActivity) getActivity(),AppDataController.getInstance().getCurrentUser().getMerchant_auth()).showDialog();
                }
            }
        });

        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Uses the field directly. This works because ensurePresenter() runs on the
                // loadFilters call before refresh() can fire this listener.
                presenter.resetAndSearch();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        ensurePresenter().loadFilters();
        // Starts the refresh state and calls onRefresh, which runs the first search.
        recyclerView.refresh();
    }

    /**
     * 类型 idx参数
     *
     * @param names
     */
    private void addTypeChips(final FlowLayout flow, List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DeviceInfoUtil.dpToPx(getActivity(), 28));
            marginLayoutParams.setMargins(0, 0, 30, 0);

            final TextView chip = new TextView(getActivity());
            chip.setPadding(40, 0, 40, 0);
            // Chip i is highlighted when i equals selectedTypeIndex. The chip's view id is set to
            // i so the click handler can recover its index.
            if (selectedTypeIndex == i) {
                chip.setTextColor(Color.parseColor("#FF4464"));
            } else {
                chip.setTextColor(Color.parseColor("#333333"));
            }

            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setText(names.get(i));
            chip.setId(i);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setLines(1);
            if (selectedTypeIndex == i) {
                chip.setBackgroundResource(R.drawable.shape_flow_price_select);
            } else {
                chip.setBackgroundResource(R.drawable.shape_flow_price_defalut);
            }
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTypeIndex = chip.getId();
                    // Every chip is removed and rebuilt so the highlight moves to the newly
                    // selected index.
                    flow.removeAllViewsInLayout();
                    // The rebuild always uses typeNames, not the names argument it was first
                    // called with.
                    addTypeChips(flow, typeNames);
                    if(chip.getId()==0){
                        ensurePresenter().getSearchParams().setType(0);
                    }else{
                        // Type names are the integer types stored as text, so they are parsed
                        // back. For example, types [3, 5] give typeNames ["whole", "3", "5"], and
                        // tapping chip 2 sets type 5.
                        ensurePresenter().getSearchParams().setType(Integer.valueOf(typeNames.get(chip.getId())));
                    }
                    recyclerView.refresh();
                }
            });
            flow.addView(chip, marginLayoutParams);
        }
    }
    private void addCategoryChips(final FlowLayout flow, List<FiltersB> filters) {
        for (int i = 0; i < filters.size(); i++) {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DeviceInfoUtil.dpToPx(getActivity(), 28));
            marginLayoutParams.setMargins(0, 0, 30, 0);

            final TextView chip = new TextView(getActivity());
            chip.setPadding(40, 0, 40, 0);
            if (selectedCategoryIndex == i) {
                chip.setTextColor(Color.parseColor("#FF4464"));
            } else {
                chip.setTextColor(Color.parseColor("#333333"));
            }

            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setText(filters.get(i).getName());
            chip.setId(i);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setLines(1);
            if (selectedCategoryIndex == i) {
                chip.setBackgroundResource(R.drawable.shape_flow_price_select);
            } else {
                chip.setBackgroundResource(R.drawable.shape_flow_price_defalut);
            }
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCategoryIndex = chip.getId();
                    // Rebuilds from the categories field in the same way as the type row, moving
                    // the highlight to the tapped chip.
                    flow.removeAllViewsInLayout();
                    addCategoryChips(flow, categories);
                    if(chip.getId()==0){
                        ensurePresenter().getSearchParams().setProduct_package_category_id(0);
                    }else{
                        // Chip index i maps to categories.get(i), whose id is sent. Index 0 is the
                        // "whole" placeholder, handled above as 0.
                        ensurePresenter().getSearchParams().setProduct_package_category_id(categories.get(chip.getId()).getId());
                    }

                    recyclerView.refresh();
                }
            });
            flow.addView(chip, marginLayoutParams);
        }
    }

    public PackageMealPresenter ensurePresenter() {
        if (presenter == null) {
            presenter = new PackageMealPresenter(this);
        }
        return presenter;
    }

    @Override
    public void requestDataFinish() {
        // Ends both the refresh and load-more indicators whichever request finished. The null
        // check covers a callback arriving before the views exist.
        if (recyclerView != null) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }
        super.requestDataFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != recyclerView) {
            // Lets XRecyclerView release its own resources after the activity's teardown.
            recyclerView.destroy();
        }

    }

    @Override
    public void onFiltersLoaded(FiltersP p) {
        // The chip rows are built only here. If the response has no types or no categories, that
        // row stays empty, without even a "whole" chip.
        if (!ChatUtils.isEmpty(p.getTypes())) {
            addTypes(p.getTypes());
        }
        if (!ChatUtils.isEmpty(p.getProduct_package_categories())) {
            // Server categories are appended after the "whole" entry, so chip indexes line up with
            // list indexes.
            categories.addAll(p.getProduct_package_categories());
            addCategoryChips(categoryFlow,categories);
        }
    }

    @Override
    public void onPackageSearchLoaded(PackageMealSearchP result) {
        // Page 1 means a fresh search, so earlier results are dropped. Other pages are appended.
        if(result.getCurrent_page()==1){
            packages.clear();
        }
        if(!ChatUtils.isEmpty(result.getProduct_packages())){
            packages.addAll(result.getProduct_packages());
        }
        // Notified even when the page is empty, so a cleared page-1 result shows an empty list.
        adapter.notifyDataSetChanged();
    }
    /**
     * Appends each type after "whole" as its decimal text, which the type chip handler parses back
     * into a number.
     */
    public void addTypes(List<Integer> types){
        for(int i =0;i<types.size();i++){
            typeNames.add(types.get(i)+"");
        }
        addTypeChips(typeFlow,typeNames);
    }
}
