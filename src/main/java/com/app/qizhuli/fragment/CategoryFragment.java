/*
 * Shows a two-pane category screen: a left tab list and a right content list backed by one shared
 * categories list and kept in sync both ways. Tapping a tab scrolls the content so that category
 * sits at the top. Scrolling the content highlights, and scrolls to, the tab matching the first
 * visible item. onCreateView binds views, builds both lists, then asks the presenter to load
 * categories. The result replaces the shared list's contents and refreshes both adapters.
 */
package com.app.qizhuli.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.activity.QiBaseFragment;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.bean.CategoryB;
import com.app.qizhuli.category.OnCategorySelectedListener;
import com.app.qizhuli.category.adapter.CategoryAdapter;
import com.app.qizhuli.category.adapter.CategoryTabAdapter;
import com.app.qizhuli.category.contract.CategoryTabView;
import com.app.qizhuli.category.presenter.CategoryTabPresenter;
import com.app.qzl.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends QiBaseFragment implements View.OnClickListener, CategoryTabView {
    private CategoryTabPresenter presenter;
    private RecyclerView tabList;
    private CategoryTabAdapter tabAdapter;
    private RecyclerView contentList;
    private CategoryAdapter contentAdapter;
    private View messageView;
    /**
     * One backing list handed to both adapters. showCategories clears and refills it in place, so
     * both adapters see the same data.
     */
    private List<CategoryB> categories;
    private LinearLayoutManager tabLayoutManager;
    private LinearLayoutManager contentLayoutManager;
    /**
     * Index of the currently highlighted category, used so scroll events that stay on the same
     * item don't reselect its tab.
     */
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        setRootView(v);
        bindViews(v);
        loadData();
        return v;
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new CategoryTabPresenter(this);
        }
        return presenter;
    }

    /**
     * Order matters: initTabList creates the categories list that initContentList passes to its
     * adapter. The presenter field is created only in getPresenter, so that must have run before
     * loadData uses it.
     */
    private void loadData() {
        initTabList();
        initContentList();
        presenter.loadCategories();
    }

    private void initContentList() {
        //右侧一级分类列表
        contentLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        contentList.setLayoutManager(contentLayoutManager);
        contentAdapter = new CategoryAdapter(getActivity(), categories);
        contentList.setAdapter(contentAdapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Position -1 (no visible item) is skipped. Example: scrolling until item 3 is
                // first moves the highlight from 0 to 3 once, and further scrolling within item 3
                // changes nothing.
                if (firstVisiblePosition >= 0 && firstVisiblePosition != selectedIndex) {
                    tabList.smoothScrollToPosition(firstVisiblePosition);
                    tabAdapter.setSelectedIndex(firstVisiblePosition);
                    selectedIndex = firstVisiblePosition;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initTabList() {
        categories = new ArrayList<>();
        // 左侧一级分类列表
        tabLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tabList.setLayoutManager(tabLayoutManager);
        tabAdapter = new CategoryTabAdapter(categories, new OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int position) {
                if (contentAdapter != null) {
                    // Offset 0 puts the chosen category's row flush with the top of the content
                    // list.
                    contentLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        tabList.setAdapter(tabAdapter);
    }

    private void bindViews(View v) {
        tabList = (RecyclerView) v.findViewById(R.id.rv_tab);
        contentList = (RecyclerView) v.findViewById(R.id.rv_content);

        messageView = findViewById(R.id.v_message);
        messageView.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
    }

    /**
     * 显示分类
     *
     * @param categories 一级分类[包含分类下的商品]
     */
    @Override
    public void showCategories(List<CategoryB> categories) {
        // An empty result keeps the categories already shown instead of clearing both lists.
        if (!ChatUtils.isEmpty(categories)) {
            this.categories.clear();
            this.categories.addAll(categories);
            tabAdapter.notifyDataSetChanged();
            contentAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
            case R.id.tv_search:
                // Both search entries open the search screen with a null argument.
                AppController.getInstance().openSearch(null);
                break;
            case R.id.v_message:
                AppController.getInstance().openMessage();
                break;
        }
    }
}
