/*
 * Shows orders in a tabbed ViewPager with one OrderFragment per navigation entry, each given its
 * entry's status under the "status" argument. The navigation entries come from FilterParam's order
 * nav when it is present; otherwise they are fetched through navCallback. Either way, setupPages
 * and then bindListeners run once the entries are in hand. The tab whose status equals the param's
 * status is preselected, and two listeners keep the pager and tab strip in step. With no param at
 * all, no pages are built.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.activity.QiBaseActivity;
import com.app.param.FilterParam;
import com.app.controller.navigation.AppDataController;
import com.app.controller.DataCallback;
import com.app.model.protocol.OrderNavP;
import com.app.qizhuli.order2.OrderFragment;
import com.app.qzl.R;
import com.app.widget.OrderPagerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * title:我的可以订单界面
 */
public class MyOrderActivity extends QiBaseActivity{

    /**
     * One fragment per navigation entry, in the same order as the tab titles; entries are
     * appended, never cleared.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stays 0, the first tab, when no entry matches status.
     */
    private int selectedIndex = 0;
    /**
     * Status requested by the caller, used only to choose the initial tab.
     */
    private int status = 0;
    private List<OrderNavP.OrderNavItem> orderNavItems;
    /**
     * Built only when the param lacks navigation entries and they must be fetched.
     */
    private DataCallback<OrderNavP> navCallback;

    private String orderKey = "";

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myorder);
        super.onCreateContent(savedInstanceState);
        initViews();

        // Without a param the pager gets no adapter and the screen shows no tabs.
        if (null != getParam()) {
            FilterParam param = (FilterParam) getParam();
            status = param.getStatus();
            if (null != param.getOrderNav() && null != param.getOrderNav().order_nav) {
                orderNavItems = param.getOrderNav().order_nav;
                setupPages();
                bindListeners();
            } else {
                createNavCallback();
                AppDataController.getInstance().getOrderNav(navCallback);
            }
        }
    }

    void initViews(){

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);

        setLeftPic(R.drawable.icon_back_finish,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Back arrow finishes the screen; the title is a fixed string.
        setTitle("我的订单");
    }

    /**
     * Example: entries with statuses 0, 1, 2 and a requested status of 2 give three fragments,
     * titles from their names, and selectedIndex 2; if several match, the last one wins.
     */
    private void setupPages() {
        List<String> titleList = new ArrayList<>();
        for (int i = 0; i < orderNavItems.size(); i++) {
            OrderFragment fragment = new OrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderNavItems.get(i).getStatus());
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titleList.add(orderNavItems.get(i).getName());
            if (status == orderNavItems.get(i).getStatus()) {
                selectedIndex = i;
            }
        }

        String[] titles = titleList.toArray(new String[titleList.size()]);

        OrderPagerAdapter pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), fragments);
        // The limit equals the page count, so every fragment stays alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // With no titles the tab strip is not attached, and the pager stays on its first page.
        if (null != titles && titles.length > 0 && selectedIndex >= 0) {
            tabLayout.setViewPager(viewPager, titles);
            tabLayout.setCurrentTab(selectedIndex);
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    void bindListeners() {
        // Swiping the pager moves the tab indicator, and tapping a tab moves the pager, so both
        // always show the same index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    private void createNavCallback() {
        navCallback = new DataCallback<OrderNavP>() {
            @Override
            public void dataCallback(OrderNavP result) {
                onOrderNavLoaded(result);
            }

            public void onOrderNavLoaded(OrderNavP result) {
                // A null, failed or empty-nav result leaves the screen with no tabs, and nothing
                // retries.
                if (null != result && result.isErrorNone() && null != result.order_nav) {
                    if (null == orderNavItems) {
                        orderNavItems = new ArrayList<>();
                    }
                    // Fetched entries are appended to any existing list before the pages are built
                    // from it.
                    orderNavItems.addAll(result.order_nav);
                    setupPages();
                    bindListeners();
                }
            }
        };
    }


}
