/*
 * Hosts the app's four bottom tabs (home, category, shopping cart, user info) and swaps one
 * fragment at a time into the content container. onCreateContent first lets the presenter
 * initialise and load, then registers a local broadcast receiver, wires the tab views, selects tab
 * 0 and schedules a presenter task two seconds later. selectTab updates the tab bar and the top
 * search bar, then hands the chosen fragment to switchFragment. switchFragment hides every visible
 * fragment and then adds or shows the target, tagged by its simple class name, which is also the
 * tag createFragment looks up. The receiver lets other components switch tabs or raise a red-dot
 * tip, and the current fragment's class name survives state saving.
 */
package com.app.qizhuli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.activity.QiBaseFragment;
import com.app.param.FilterParam;
import com.app.param.RedTipParam;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.fragment.CategoryFragment;
import com.app.qizhuli.fragment.HomeFragment;
import com.app.qizhuli.fragment.ShoppingCartFragment;
import com.app.qizhuli.fragment.UserInfoFragment;
import com.app.qizhuli.presenter.MainPresenter;
import com.app.qizhuli.tip.HomeTopBarListener;
import com.app.qizhuli.view.IndexView;
import com.app.qzl.R;

import java.util.List;

/**
 * 首页面
 */
public class MainActivity extends QiBaseActivity implements View.OnClickListener, IndexView {

    // 记录当前Fragment的位置
    private int currentTab = -1;
    // 首页
    private HomeFragment homeFragment;
    // 分类
    private CategoryFragment categoryFragment;
    // 购物车
    private ShoppingCartFragment cartFragment;
    // 用户中心
    private UserInfoFragment userInfoFragment;
    // Presenter
    private MainPresenter presenter;

    /**
     * Tab containers; each one's id is mapped to a tab index in onClick.
     */
    private View mainView, categoryView, cartView, userView;
    private View extraView;
    private ImageView mainTabIcon, categoryTabIcon, cartTabIcon, userTabIcon;
    /**
     * Indexed by tab number 0 to 3, in step with tabTextViews, so the order built in initViews
     * must match the indices used in onClick.
     */
    private ImageView[] tabIconViews;
    private TextView mainTabText, categoryTabText, cartTabText, userTabText;
    private TextView[] tabTextViews;
    private View topSearchView;
    private Animation jellyAnimation;
    /**
     * Fragment last passed to switchFragment; the receiver and onActivityResult compare it with
     * the cached tab fragments by reference.
     */
    private Fragment currentFragment;
    private LocalBroadcastManager broadcastManager;
    private TabReceiver tabReceiver;
    private Handler handler = new Handler();

    private HomeTopBarListener topBarListener;// 红点提示

    /**
     * Builds the presenter on the first call and returns the same instance after that;
     * onCreateContent then uses the presenter field directly.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new MainPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreateContent(savedInstanceState);
        presenter.getStartSwitch().setEnabled(false);
        presenter.initData();
        // The receiver is registered before the views exist, so a tab broadcast delivered in
        // between would reach selectTab with the view fields still null.
        presenter.loadData();
        // 注册广播
        this.registerTabReceiver();
        // 初始化视图
        this.initViews();
        // 绑定点击事件
        this.bindTabClicks();
        // 设置要显示的内容
        this.selectTab(0);
        // 延迟两秒执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.startDelayedTask();
            }
        }, 2000);
    }
    // 注册广播
    void registerTabReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, on the two
        // actions added below.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        tabReceiver = new TabReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.app.current.tab");
        filter.addAction("action.message.redtip");
        broadcastManager.registerReceiver(tabReceiver, filter);
    }
    // 初始化视图
    void initViews() {
        jellyAnimation = AnimationUtils.loadAnimation(this, R.anim.jelly_effect);
        mainTabIcon = (ImageView) findViewById(R.id.tab_main_icon);
        categoryTabIcon = (ImageView) findViewById(R.id.tab_category_icon);
        cartTabIcon = (ImageView) findViewById(R.id.tab_shopping_cart_icon);
        userTabIcon = (ImageView) findViewById(R.id.tab_user_info_icon);

        mainTabText = (TextView) findViewById(R.id.tab_main_txt);
        categoryTabText = (TextView) findViewById(R.id.tab_category_txt);
        cartTabText = (TextView) findViewById(R.id.tab_shopping_cart_txt);
        userTabText = (TextView) findViewById(R.id.tab_user_info_txt);

        // Array position equals tab index: 0 main, 1 category, 2 cart, 3 user.
        tabIconViews = new ImageView[]{mainTabIcon, categoryTabIcon, cartTabIcon, userTabIcon};
        tabTextViews = new TextView[]{mainTabText, categoryTabText, cartTabText, userTabText};

        mainView = findViewById(R.id.view_main);
        categoryView = findViewById(R.id.view_category);
        cartView = findViewById(R.id.view_shopping_cart);
        userView = findViewById(R.id.view_user_info);
        topSearchView = findViewById(R.id.layout_top_search);
        // 红点提示
        if (topBarListener == null) {
            topBarListener = new HomeTopBarListener(MainActivity.this);
        }
    }
    // 绑定点击事件
    void bindTabClicks() {
        mainView.setOnClickListener(this);
        categoryView.setOnClickListener(this);
        cartView.setOnClickListener(this);
        userView.setOnClickListener(this);
    }
    // 点击页面
    @Override
    public void onClick(View view) {
        // Maps each tab container to its index; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.view_main: {
                this.selectTab(0);
            }
            break;
            case R.id.view_category: {
                this.selectTab(1);
            }
            break;
            case R.id.view_shopping_cart: {
                this.selectTab(2);
            }
            break;
            case R.id.view_user_info: {
                this.selectTab(3);
            }
            break;
        }
    }

    // 设置页面显示
    private void selectTab(int index) {
        // currentTab starts at -1, so the first selectTab(0) passes; reselecting the current tab
        // returns before any animation or fragment work.
        if (currentTab != index) currentTab = index; // 避免重复加载
        else return;

        // Tabs 0 and 1 show the top search bar and tabs 2 and 3 hide it; each fragment is created
        // only once, through createFragment.
        QiBaseFragment fragment = null;
        switch (index) {
            case 0: {
                if (homeFragment == null)
                    homeFragment = (HomeFragment) createFragment(HomeFragment.class);
                if (topSearchView.getVisibility() == View.GONE)
                    topSearchView.setVisibility(View.VISIBLE);
                fragment = homeFragment;
            }
            break;
            case 1: {
                if (categoryFragment == null)
                    categoryFragment = (CategoryFragment) createFragment(CategoryFragment.class);
                if (topSearchView.getVisibility() == View.GONE)
                    topSearchView.setVisibility(View.VISIBLE);
                fragment = categoryFragment;
            }
            break;
            case 2: {
                if (cartFragment == null)
                    cartFragment = (ShoppingCartFragment) createFragment(ShoppingCartFragment.class);
                topSearchView.setVisibility(View.GONE);//顶部搜索
                fragment = cartFragment;
            }
            break;
            case 3: {
                if (userInfoFragment == null)
                    userInfoFragment = (UserInfoFragment) createFragment(UserInfoFragment.class);
                topSearchView.setVisibility(View.GONE);//顶部搜索
                fragment = userInfoFragment;
                // Only calls refreshData when isInitialized returns true, so a user-info fragment
                // obtained during this same call is not refreshed here.
                if (userInfoFragment.isInitialized()) {
                    userInfoFragment.refreshData();
                }
            }
            break;
        }

        // Clears any animation still running on every icon, then marks only the icon and text at
        // index as selected; for example, index 2 selects the cart pair and deselects the other
        // three.
        for (int w = 0; w < tabIconViews.length; w++) {
            if (tabIconViews[w].getAnimation() != null)
                tabIconViews[w].clearAnimation();
            if (index == w) {
                tabIconViews[w].setSelected(true);
                tabTextViews[w].setSelected(true);
            } else {
                tabIconViews[w].setSelected(false);
                tabTextViews[w].setSelected(false);
            }
        }
        // selectTab expects 0 to 3; any other index leaves fragment null but throws
        // ArrayIndexOutOfBoundsException here, after currentTab has already been changed.
        tabIconViews[index].startAnimation(jellyAnimation);

        if (fragment != null)
            switchFragment(fragment);
    }
    // 选中栏目
    @Override
    public void onIndexSelected(int index) {
        // Passes the selected index straight to showRedTip.
        if (topBarListener != null) topBarListener.showRedTip(index);
    }
    // 切换当前fragment
    private void switchFragment(Fragment targetFragment) {
        // The tag is the simple class name, the same key createFragment uses, so an instance
        // already held by the manager, for example after recreation, replaces the passed one
        // rather than being duplicated.
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        String tag = targetFragment.getClass().getSimpleName();
        Fragment content = fragmentMgr.findFragmentByTag(tag);
        if (content != null) {
            targetFragment = content;
        }
        if (targetFragment != null) {
            // Hides every fragment that is not hidden, the target included; the show below
            // re-shows the target within the same transaction.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (!fragment.isHidden()) {
                        transaction.hide(fragment);
                    }
                }
            }
        }
        // 如果没有加入
        if (!targetFragment.isAdded() && fragmentMgr.findFragmentByTag(tag) == null) {
            transaction.add(R.id.layout_cententview, targetFragment, tag);
        } else {
            transaction.show(targetFragment);
        }
        // commitAllowingStateLoss commits even after state has been saved, without throwing, and
        // executePendingTransactions applies it at once so later tag lookups see the fragment;
        // when finishing, nothing is committed but currentFragment is still updated.
        if (!isFinishing()) {
            transaction.commitAllowingStateLoss();
            fragmentMgr.executePendingTransactions();
        }
        currentFragment = targetFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (currentFragment != null) {
            // Stores the fully qualified class name, which onRestoreInstanceState resolves with
            // Class.forName.
            outState.putString("fragment", currentFragment.getClass().getName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // createFragment returns the restored instance found by simple-name tag, or a fresh one;
        // switchFragment runs only if that instance is hidden. The per-tab fields stay null here,
        // and selectTab later finds the same tagged instance.
        String className = savedInstanceState.getString("fragment");
        if (!TextUtils.isEmpty(className)) {
            try {
                currentFragment = createFragment(Class.forName(className));
                if (currentFragment.isHidden()) {
                    switchFragment(currentFragment);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /* 获得或新建Fragment */
    protected Fragment createFragment(Class clazz) {
        // Looks up the fragment by simple class name first. newInstance needs an accessible
        // no-argument constructor; if reflection fails the exception is printed and null is
        // returned.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        if (fragment == null) {
            try {
                fragment = (Fragment) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerTabReceiver.
        broadcastManager.unregisterReceiver(tabReceiver);
    }

    // Fragment接收广播
    class TabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "action.app.current.tab" needs a FilterParam in the "param" extra whose tab index
            // goes to selectTab; a null action throws here.
            String action = intent.getAction();
            if (action.equals("")) {

            } else if (action.equals("action.app.current.tab")) {
                FilterParam param = (FilterParam) intent.getSerializableExtra("param");
                selectTab(param.getTabIndex());
            } else if (action.equals("action.message.redtip")) {// 消息提示
                // && binds tighter than ||, so this reads as (current is home) or (category exists
                // and current is category); the tip is raised only from those two tabs.
                if (currentFragment != null && currentFragment == homeFragment
                        || categoryFragment != null && currentFragment == categoryFragment) {
                    RedTipParam param = (RedTipParam) intent.getSerializableExtra("param");
                    // Counts of zero or below raise no tip; a count of 3 calls showRedTip(3).
                    if (param.getCount() > 0) {
                        if (topBarListener != null)
                            topBarListener.showRedTip(param.getCount());
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only while the user-info tab is the current fragment.
        if (currentFragment != null && currentFragment == userInfoFragment) {
            userInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
