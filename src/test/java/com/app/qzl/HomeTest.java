/*
 * Drives the app's screens end to end under Robolectric against a local stub server whose `State`
 * the tests seed and inspect. The screens covered are login, the main tabs and top bar, the unread
 * red tip, the home list, the category screen, the brand list and product search. Each test logs
 * in or launches through the `TestSupport` helpers, clicks views, and then polls with `waitFor`
 * until asynchronous server answers reach the UI. The main looper is idled wherever layout or
 * posted work must run before an assertion. Server state is changed before a screen loads, so the
 * counts the test asserts are the ones the server will return.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.controller.navigation.AppController;
import com.app.model.BaseConst;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.form.WebForm;
import com.app.msg.MsgIntentService;
import com.app.msg.PushController;
import com.app.param.FilterParam;
import com.app.qizhuli.activity.BrandsListActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MessageActivity;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qizhuli.activity.SearchProductsActivity;
import com.app.qizhuli.login.LoginActivity;
import com.app.util.PreferenceUtil;
import com.app.views.FlowLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;

/**
 * Login, the main tabs and top bar, home, category, all brands and product search, each
 * from the launcher against the API stand-in.
 */
public class HomeTest extends TestSupport {

    // ---- helpers ----

    private Fragment tab(MainActivity main, String tag) {
        // Fragments are found by the tag string the main activity added them under. If no fragment
        // has that tag this returns null, and callers that go on to call `isVisible` or `getView`
        // would throw.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Items of the caller's adapter inside an XRecyclerView (minus refresh bar, headers, footer). */
    private int items(RecyclerView list, int headers) {
        // The count from XRecyclerView's wrapping adapter includes one refresh-bar row and one
        // load-more footer row, hence the fixed 2, plus the screen's own header views. For
        // example, on home (one header) a wrapped count of 6 means 3 category rows.
        return list.getAdapter().getItemCount() - 2 - headers;
    }

    /**
     * Waits for an exact match, so a page that overshoots `count` never satisfies it and the test
     * fails when `waitFor` gives up.
     */
    private void waitItems(RecyclerView list, int headers, int count) {
        waitFor(() -> items(list, headers) == count);
    }

    private void waitShown(View view) {
        // `isShown` is true only when the view and every ancestor are visible and attached, so
        // this also waits for the parents to appear.
        waitFor(view::isShown);
    }

    /** The view of adapter position p, laid out on screen. */
    private View row(RecyclerView list, int p) {
        // Scrolling and then idling the main looper lets the layout pass bind the holder. Without
        // the idle, `findViewHolderForAdapterPosition` returns null for a position that is off
        // screen, and `.itemView` throws.
        list.scrollToPosition(p);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    private void scrollToEnd(RecyclerView list) {
        // The last adapter position is the load-more footer, so this brings the end of the list
        // into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No real fling happens here, so the idle scroll state is reported directly. XRecyclerView
        // checks on idle whether the last visible row is at the end and then starts loading the
        // next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private SearchProductsActivity search(Activity from) {
        // Tapping the top bar's search view starts the search screen, and `next` hands back that
        // started activity.
        click(from, R.id.tv_search);
        return next(SearchProductsActivity.class);
    }

    private XRecyclerView goods(Activity search) {
        return (XRecyclerView) search.findViewById(R.id.xrv_goods);
    }

    private void searchFor(SearchProductsActivity search, String keyword) {
        // The search button reads the box's text when clicked, so the keyword must be typed first.
        type(search, R.id.et_search, keyword);
        click(search, R.id.v_search);
    }

    /**
     * Counts the server products a search for `keyword` should return: a product matches if its
     * name contains the keyword, or if its non-null description does. Because `&&` binds tighter
     * than `||`, the null check guards only the description test. For example, "洗" matches "洗发水"
     * by its name.
     */
    private int matching(String keyword) {
        int n = 0;
        for (State.Product p : server.state().products) {
            n += p.name.contains(keyword) || p.description != null && p.description.contains(keyword) ? 1 : 0;
        }
        return n;
    }

    /**
     * Appends `count` products named name0 … name(count-1), each copying category, SKU and prices
     * from the first stored product so they appear in the same listings. It needs at least one
     * stored product, otherwise `get(0)` throws. It returns the last product added, or null when
     * `count` is 0.
     */
    private State.Product addProducts(String name, int count) {
        State.Product p = null;
        for (int i = 0; i < count; i++) {
            p = new State.Product();
            State.Product copy = server.state().products.get(0);
            // The id is 1000 plus the list size, which grows by one per iteration. With 5 stored
            // products, for example, the new ids are 1005, 1006 and so on.
            p.id = 1000 + server.state().products.size();
            p.name = name + i;
            // An empty description means `matching` counts these products by name only.
            p.description = "";
            p.first_cid = copy.first_cid;
            p.product_sku = copy.product_sku;
            p.amount = copy.amount;
            p.gold_member_amount = copy.gold_member_amount;
            p.standard_member_amount = copy.standard_member_amount;
            server.state().products.add(p);
        }
        return p;
    }

    private void sendUnread(int count) throws Exception {
        // Builds the push payload as JSON bytes with the unread-message type and the count, and
        // hands it to `PushController` as if it had arrived from the push channel.
        PushController.getInstance().handlePayload(("{\"type\":\"" + BaseConst.GETUI_UNREAD_MESSAGE
                + "\",\"unread_num\":" + count + "}").getBytes("UTF-8"));
        // The red-tip update is posted to the main thread, so the looper must run before callers
        // assert on the tip.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- login ----

    /** Empty phone, empty password and a wrong password are refused; success keeps the phone. */
    @Test
    public void loginChecksInputAndSavesPhone() {
        // The screen is started as from the launcher. Each click with a field still empty shows
        // that field's hint as a toast, and no server call is made.
        LoginActivity login = launch();
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.txt_edt_hint_mobile), toast());
        type(login, R.id.edt_login_phone, MOBILE);
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.txt_edt_hint_mobile_password), toast());
        type(login, R.id.edt_login_password, "wrong9");
        click(login, R.id.tv_login);
        // The wrong-password answer comes back from the server asynchronously, so the toast is
        // polled for rather than read at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "手机号或密码错误".equals(toast());
            }
        });
        assertFalse(login.isFinishing());
        type(login, R.id.edt_login_password, PASSWORD);
        click(login, R.id.tv_login);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        // The phone is read back from preferences, then checked again on a fresh launch of the
        // login screen, where it is prefilled.
        assertEquals(MOBILE, PreferenceUtil.getInstance().getString("phone"));
        assertEquals(MOBILE, text(launch(), R.id.edt_login_phone));
    }

    // ---- main ----

    /** Each tab shows its screen; the top search bar only on home and category. */
    @Test
    public void tabsSwitchAndTopBarOnlyOnHomeAndCategory() {
        MainActivity main = login();
        // These are parallel arrays indexed by tab: 0 home, 1 category, 2 cart, 3 user info.
        int[] views = {R.id.view_main, R.id.view_category, R.id.view_shopping_cart, R.id.view_user_info};
        int[] icons = {R.id.tab_main_icon, R.id.tab_category_icon, R.id.tab_shopping_cart_icon, R.id.tab_user_info_icon};
        String[] tags = {"HomeFragment", "CategoryFragment", "ShoppingCartFragment", "UserInfoFragment"};
        // Visiting 1, 2, 3 and then 0 makes every click a real switch away from the previous tab,
        // since home is the tab shown after login.
        for (int i : new int[]{1, 2, 3, 0}) {
            click(main, views[i]);
            assertTrue(tab(main, tags[i]).isVisible());
            for (int j = 0; j < 4; j++) {
                // Exactly one icon is selected, the clicked tab's.
                assertEquals(i == j, main.findViewById(icons[j]).isSelected());
            }
            // `i < 2` means home or category, the only tabs that show the top search bar.
            assertEquals(i < 2, main.findViewById(R.id.layout_top_search).isShown());
        }
    }

    /** The tab broadcast (sent by app links) switches the tab. */
    @Test
    public void tabBroadcastSwitchesTab() {
        MainActivity main = login();
        // The tab change arrives by broadcast, so the looper is idled before the fragments are
        // checked.
        AppController.getInstance().getAppFunctionRouter().handleAppLink("app://shop_cart");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, "ShoppingCartFragment").isVisible());
        assertFalse(tab(main, "HomeFragment").isVisible());
        AppController.getInstance().getAppFunctionRouter().handleAppLink("app://home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, "HomeFragment").isVisible());
    }

    /**
     * The start loads the bootstrap and the unread count (capped "99+"), binds the push
     * id; pushed counts show on home and category only; the message entry hides the tip.
     */
    @Test
    public void startTasksAndRedTip() throws Exception {
        // One hundred extra unread messages push the count past 99. Together with the messages
        // already stored the server reports 103, and the tip shows the capped "99+".
        for (int i = 0; i < 100; i++) {
            server.state().messages.add(new State.Message());
        }
        // The app started the push service at startup. Building that service from the captured
        // intent and running one command makes it obtain the client id (cid), which the push
        // binding checked below needs.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MsgIntentService.class, push).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeData.getInstance().getCid() != null;
            }
        });
        final MainActivity main = login();
        final TextView tip = (TextView) main.findViewById(R.id.txt_red_tip);
        waitShown(tip);
        assertEquals("99+", tip.getText().toString());
        assertEquals(103, QiRuntimeData.getInstance().getUnReadP().getUnread_num());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return QiRuntimeData.getInstance().getBootStrap() != null;
            }
        });
        // Advances the main looper's clock two seconds so that delayed tasks scheduled at start
        // run before the push token is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server stores the first user's push token as the cid followed by "/getui".
                return (RuntimeData.getInstance().getCid() + "/getui").equals(server.state().users.get(0).push_token);
            }
        });

        // The tip hides as soon as the message entry is clicked. `next` then only consumes the
        // started message screen.
        click(main, R.id.v_message);
        assertFalse(tip.isShown());
        next(MessageActivity.class);
        // A count pushed while the cart tab is shown does not appear after switching to category.
        // A second push while on category does appear as "5".
        click(main, R.id.view_shopping_cart);
        sendUnread(5);
        click(main, R.id.view_category);
        assertFalse(tip.isShown());
        sendUnread(5);
        assertEquals("5", tip.getText().toString());
        assertTrue(tip.isShown());
    }

    /** On a main screen made anew (e.g. turned): pushed counts still show on home. */
    @Test
    public void redTipOnARecreatedMainScreen() throws Exception {
        login();
        // `setup()` takes a second MainActivity through create, start and resume. `recreate` then
        // destroys it and builds a new instance, as a configuration change would, and that new
        // instance must still receive pushed counts.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        waitShown(screen.get().findViewById(R.id.txt_red_tip));
        sendUnread(5);
        assertEquals("5", text(screen.get(), R.id.txt_red_tip));
    }

    /** The top bar opens search on home and on category. */
    @Test
    public void topBarOpensSearchOnHomeAndCategory() {
        MainActivity main = login();
        assertNotNull(search(main));
        click(main, R.id.view_category);
        assertNotNull(search(main));
    }

    // ---- home ----

    private XRecyclerView homeList(MainActivity main) {
        // `prs_v_home` is the home fragment's XRecyclerView. `getView` is null before the fragment
        // has made its view.
        return (XRecyclerView) tab(main, "HomeFragment").getView().findViewById(R.id.prs_v_home);
    }

    private ViewPager banners(View home) {
        // The banner container's first child is the ViewPager that holds the banner pages.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.v_banner)).getChildAt(0);
    }

    /** The home list once its rows, brands and banners (three answers) have come. */
    private XRecyclerView homeLoaded(MainActivity main) {
        View home = tab(main, "HomeFragment").getView();
        XRecyclerView list = homeList(main);
        // The home list has loaded when it has three category rows, the brand grid has an adapter,
        // and at least one banner page exists. These come from three separate server answers,
        // which may arrive in any order.
        waitFor(() -> items(list, 1) == 3 && ((GridView) home.findViewById(R.id.gv_brands)).getAdapter() != null
                && banners(home).getChildCount() > 0);
        return list;
    }

    /** The brands show again on a home view made anew (the fragment detached and attached). */
    @Test
    public void brandsShowOnANewHomeView() {
        MainActivity main = login();
        homeLoaded(main);
        Fragment home = tab(main, "HomeFragment");
        // `commitNow` runs each transaction at once. Detach destroys the fragment's view and
        // attach builds a new one, so the second `homeLoaded` waits on the new view's widgets.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        homeLoaded(main);
        assertTrue(home.getView().findViewById(R.id.rl_brand).isShown());
    }

    private String txt(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down from its top. */
    private void pull(RecyclerView list) {
        // The gesture must start with the list at its top, otherwise the drag only scrolls rows
        // and the refresh header never appears.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=10, moves in 30 px steps from 40 to 400, and lifts at 400.
        // That is 390 px of drag past the top, which the refresh header follows before release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Banners, brands and category rows from the server (rows without products
     * dropped); a pull refreshes; scrolling to the end loads the next page; back to top.
     */
    @Test
    public void homeShowsServerDataRefreshesPagesAndGoesBackToTop() {
        MainActivity main = login();
        View home = tab(main, "HomeFragment").getView();
        final XRecyclerView list = homeLoaded(main);
        // The four brands seeded in the server state fill the grid.
        assertEquals(4, ((GridView) home.findViewById(R.id.gv_brands)).getAdapter().getCount());
        assertTrue(home.findViewById(R.id.rl_brand).isShown());
        assertEquals(server.state().banners.size(), banners(home).getAdapter().getCount());
        // Position 2 is the first category row, because position 0 is the refresh bar and position
        // 1 is the home header.
        assertEquals("食品饮料", txt(row(list, 2), R.id.tv_menu_name));
        assertEquals(3, ((GridView) row(list, 2).findViewById(R.id.gv_menu)).getAdapter().getCount());

        // 11 more categories, all but the first with a product: page 1 shows 9 rows, page 2 4 more
        for (int i = 0; i < 11; i++) {
            State.Category c = new State.Category();
            c.id = 100 + i;
            c.name = "分类" + i;
            server.state().categories.add(c);
            if (i > 0) {
                addProducts("新品" + i, 1).first_cid = c.id;
            }
        }
        pull(list);
        // Page one comes after the pull's refresh. Waiting for exactly 9 rows shows that the
        // category without products was dropped.
        waitItems(list, 1, 9);
        scrollToEnd(list);
        waitItems(list, 1, 13);

        // The placed-top button scrolls the list back up. The scroll is animated, so each poll
        // advances the looper 100 ms. A first fully visible position of 0 or 1 means the refresh
        // bar or the header is at the top.
        click(main, R.id.img_placed_top);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 1;
            }
        });
    }

    /**
     * A banner opens its link (app link or web page), a brand its products,
     * "more" all brands, a product its detail.
     */
    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        MainActivity main = login();
        View home = tab(main, "HomeFragment").getView();
        XRecyclerView list = homeLoaded(main);
        ViewPager pager = banners(home);
        // The first banner page links by app link to product 1.
        pager.getChildAt(0).performClick();
        assertEquals(1, ((FilterParam) next(ProductsDetailActivity.class).getParam()).getId());
        Thread.sleep(250);
        // Jumping to item 2 without animation and idling leaves that page as the pager's last
        // child. Its click opens the web page for the member-groups path on the server.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        WebForm web = (WebForm) next(WebActivity.class).getIntent().getSerializableExtra("param");
        assertEquals(server.getBaseUrl() + "/m/member_groups/index", web.getUrl());

        ((GridView) home.findViewById(R.id.gv_brands)).getChildAt(0).performClick();
        waitItems(goods(next(SearchProductsActivity.class)), 0, 2);

        home.findViewById(R.id.tv_brand_more).performClick();
        next(BrandsListActivity.class);

        ((GridView) row(list, 2).findViewById(R.id.gv_menu)).getChildAt(1).performClick();
        assertEquals(2, ((FilterParam) next(ProductsDetailActivity.class).getParam()).getId());
    }

    // ---- category ----

    /** Tabs and contents from the server; a tab scrolls the list; "all" and a sub-category open their products; a category without sub-categories shows none. */
    @Test
    public void categoryTabsScrollAndOpenProductLists() {
        // Five extra categories with no sub-categories and no products. With the seeded ones this
        // makes 8 tabs.
        for (int i = 0; i < 5; i++) {
            State.Category c = new State.Category();
            c.id = 100 + i;
            c.name = "分类" + i;
            server.state().categories.add(c);
        }
        MainActivity main = login();
        click(main, R.id.view_category);
        View view = tab(main, "CategoryFragment").getView();
        final RecyclerView tabs = (RecyclerView) view.findViewById(R.id.rv_tab);
        RecyclerView content = (RecyclerView) view.findViewById(R.id.rv_content);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getAdapter().getItemCount() == 8;
            }
        });
        assertEquals("个护清洁", txt(row(tabs, 1), R.id.tv_content));
        assertEquals("洗发护发", txt(((RecyclerView) row(content, 1).findViewById(R.id.rv_type)).getChildAt(0), R.id.tv_name));
        // Clicking tab 2 scrolls the content list so that category 2 is the first visible row.
        row(tabs, 2).findViewById(R.id.tv_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((LinearLayoutManager) content.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("粮油调味", txt(content.getChildAt(0), R.id.tv_title));

        // "All" in the first category lists its 3 products. Its second sub-category lists 1.
        row(content, 0).findViewById(R.id.tv_all).performClick();
        waitItems(goods(next(SearchProductsActivity.class)), 0, 3);
        ((RecyclerView) row(content, 0).findViewById(R.id.rv_type)).getChildAt(1).performClick();
        waitItems(goods(next(SearchProductsActivity.class)), 0, 1);
        for (int i = 1; i < 7; i++) { // scrolled down row by row, the last row (no sub-categories) shows none
            row(content, i);
        }
        // Row 7 is the last category added, which has no sub-categories, so its inner list binds
        // no children.
        assertEquals(0, ((RecyclerView) row(content, 7).findViewById(R.id.rv_type)).getChildCount());
    }

    // ---- brands ----

    /** "more" opens all brands, paged; a brand opens its products. */
    @Test
    public void allBrandsPagedAndBrandOpensProducts() {
        // Twelve brands on top of the seeded four make 16, so the list needs two pages of 10.
        for (int i = 0; i < 12; i++) {
            State.Brand b = new State.Brand();
            b.id = 100 + i;
            b.name = "品牌" + i;
            server.state().brands.add(b);
        }
        MainActivity main = login();
        // The "more" view exists only once the home list has loaded.
        waitItems(homeList(main), 1, 3);
        tab(main, "HomeFragment").getView().findViewById(R.id.tv_brand_more).performClick();
        BrandsListActivity brands = next(BrandsListActivity.class);
        XRecyclerView list = (XRecyclerView) brands.findViewById(R.id.gv_view_more);
        waitItems(list, 0, 10);
        // Position 1 is the first brand, because position 0 is the refresh bar.
        assertEquals("好味来", txt(row(list, 1), R.id.tv_brand_name));
        scrollToEnd(list);
        waitItems(list, 0, 16);
        // Clicking the first brand opens search with its 2 products.
        row(list, 1).performClick();
        waitItems(goods(next(SearchProductsActivity.class)), 0, 2);
    }

    // ---- search ----

    private FlowLayout flow(Activity search, int id) {
        return (FlowLayout) search.findViewById(id);
    }

    private SearchProductsActivity searchLoaded(MainActivity main) {
        final SearchProductsActivity search = search(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Six hot keywords and four sort types mean that both of the search screen's
                // opening requests have answered.
                return flow(search, R.id.flow_search_recommend).getChildCount() == 6
                        && ((RecyclerView) search.findViewById(R.id.rv_sort_type)).getAdapter().getItemCount() == 4;
            }
        });
        return search;
    }

    /** Hot keywords; history of the last 6 searches kept for the next search; clear history (gone after typing and erasing), clear keyword, cancel. */
    @Test
    public void searchKeywordsHistoryAndClearing() {
        MainActivity main = login();
        SearchProductsActivity search = searchLoaded(main);
        // History stays hidden while no search has been made.
        assertFalse(search.findViewById(R.id.ll_history).isShown());
        flow(search, R.id.flow_search_recommend).getChildAt(0).performClick();
        assertEquals("坚果", text(search, R.id.et_search));
        waitItems(goods(search), 0, matching("坚果"));
        // With the hot-keyword search, 坚果, that makes seven searches. History keeps the last six,
        // oldest first, so 坚果 is dropped and 词1 leads.
        for (int i = 1; i <= 6; i++) {
            searchFor(search, "词" + i);
        }
        // Finishing the screen and opening search again shows that the history outlives the
        // screen.
        search.finish();
        search = searchLoaded(main);
        FlowLayout history = flow(search, R.id.flow_search_history);
        assertEquals(6, history.getChildCount());
        assertEquals("词1", ((TextView) history.getChildAt(0)).getText().toString());

        searchFor(search, "洗");
        waitShown(search.findViewById(R.id.ll_products));
        // Deleting the keyword clears the box and switches back from results to the hot keywords.
        click(search, R.id.v_delete);
        assertEquals("", text(search, R.id.et_search));
        assertTrue(search.findViewById(R.id.ll_hot).isShown());
        assertFalse(search.findViewById(R.id.ll_products).isShown());
        click(search, R.id.v_delete_history);
        assertFalse(search.findViewById(R.id.ll_history).isShown());
        // Typing and then erasing makes the screen re-evaluate its empty-box state, and the
        // cleared history must stay hidden.
        type(search, R.id.et_search, "洗");
        type(search, R.id.et_search, "");
        assertEquals(0, flow(search, R.id.flow_search_history).getChildCount());
        assertFalse(search.findViewById(R.id.ll_history).isShown());
        click(search, R.id.v_cancel);
        assertTrue(search.isFinishing());
        // The cleared history is still empty when search is opened again.
        assertEquals(0, flow(searchLoaded(main), R.id.flow_search_history).getChildCount());
    }

    /** Blank keyword ignored; results, sorted, paged; no result prompt; a product opens. */
    @Test
    public void searchSortsPagesPromptsAndOpensProduct() {
        // Eleven products named 洗护套装0–10 make the "洗" results larger than one page of 10.
        addProducts("洗护套装", 11);
        final SearchProductsActivity search = searchLoaded(login());
        // A keyword of spaces alone neither searches nor enters the history.
        searchFor(search, "  ");
        assertFalse(search.findViewById(R.id.ll_products).isShown());
        assertEquals(0, flow(search, R.id.flow_search_history).getChildCount());

        searchFor(search, "洗");
        XRecyclerView list = goods(search);
        waitItems(list, 0, 10);
        // Position 1 is the first result, because position 0 is the refresh bar.
        assertEquals("洗发水", txt(row(list, 1), R.id.tv_title));
        scrollToEnd(list);
        waitItems(list, 0, matching("洗"));
        // Choosing the sort type at position 1 reloads from page one, and 洗衣液 moves to the top.
        row((RecyclerView) search.findViewById(R.id.rv_sort_type), 1).performClick();
        waitItems(list, 0, 10);
        assertEquals("洗衣液", txt(row(list, 1), R.id.tv_title));

        row(list, 1).findViewById(R.id.rl_content).performClick();
        // The top result after sorting is product 5, and its content area opens that product's
        // detail.
        assertEquals(5, ((FilterParam) next(ProductsDetailActivity.class).getParam()).getId());

        searchFor(search, "没有这种东西");
        waitShown(search.findViewById(R.id.v_prompt));
        assertFalse(search.findViewById(R.id.ll_products).isShown());
    }

    /** Search opened with a keyword (app link) shows it and its results. */
    @Test
    public void searchOpenedWithKeyword() {
        login();
        // The keyword from the app link fills the box, and the search runs with no click.
        AppController.getInstance().getAppFunctionRouter().handleAppLink("app://products/search?type=brand&keyword=洗");
        final SearchProductsActivity search = next(SearchProductsActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "洗".equals(text(search, R.id.et_search));
            }
        });
        waitItems(goods(search), 0, matching("洗"));
    }
}
