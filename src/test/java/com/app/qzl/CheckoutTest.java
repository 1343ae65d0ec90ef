/*
 * Drives the shopping screens end to end against the test server held by TestSupport, checking
 * both the screen texts and the server's state objects; the tests also edit those state objects
 * directly to set up cases. Helpers chain: cart() logs in and stores the main activity, product()
 * and sheet() build on it, and packages() and packageDetails() do likewise. row(), total() and
 * packageNames() read from what those helpers left behind. Each click is followed by idling the
 * main looper so posted work runs, and server answers are awaited with waitFor conditions on
 * visible text.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.controller.navigation.AppDataController;
import com.app.model.form.WebForm;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.activity.QiBaseActivity;
import com.app.qizhuli.activity.ConfirmOrderActivity;
import com.app.qizhuli.activity.LargeImageActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MyAddressActivity;
import com.app.qizhuli.activity.PackageDetailsActivity;
import com.app.qizhuli.activity.PackageMealActivity;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qizhuli.activity.ShoppingCartActivity;
import com.app.qizhuli.dialog.NoAddressDialog;
import com.app.qizhuli.dialog.ReviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;

/** Product detail, cart, order confirmation, package meals and payment (on a tall screen). */
@Config(qualifiers = "h2000dp")
public class CheckoutTest extends TestSupport {
    /**
     * The logged-in main screen, set by cart() and packages(). row(), total() and the cart tests
     * read from it, so one of those helpers must run first.
     */
    private Activity main;

    // ---- helpers ----

    private void tick(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, for work the screens
        // post with a delay. A plain idle() only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private <T extends Activity> T open(View v, Class<T> screen) {
        v.performClick();
        return next(screen);
    }

    /** Taps the i-th cell of a grid. */
    private void cell(Activity a, int grid, int i) {
        ((android.view.ViewGroup) a.findViewById(grid)).getChildAt(i).performClick();
        // Idles so the grid's click handler, and whatever it posts, has run before the caller
        // reads prices.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** Logs in, opens the cart tab and waits for its n rows. */
    private ListView cart(final int n) {
        // Waits for exactly n adapter rows and at least one laid-out child, because row() reads
        // children and those exist only after layout.
        main = login();
        click(main, R.id.view_shopping_cart);
        final ListView list = list(main);
        waitFor(() -> list.getCount() == n && list.getChildCount() > 0);
        return list;
    }

    /** The cart's first rows: 0 洗发水 (1 x 45 + 8), 1 坚果礼盒 500g (2 x 88 + 12). */
    private View row(int i) {
        return list(main).getChildAt(i);
    }

    /** The product 坚果礼盒 (skus 500g / 1000g, 顺丰 12 / 中通 8) from its cart row's picture. */
    private ProductsDetailActivity product() {
        cart(2);
        // Row 1's picture opens the product. The name check waits until the server's answer has
        // filled the screen.
        final ProductsDetailActivity p = open(row(1).findViewById(R.id.imgView_preview), ProductsDetailActivity.class);
        waitFor(() -> text(p, R.id.txt_name).equals("坚果礼盒"));
        return p;
    }

    /** The product's choice sheet, priced for its first sku, express and quantity. */
    private ProductsDetailActivity sheet() {
        final ProductsDetailActivity p = product();
        click(p, R.id.layout_customchoice);
        // 100.00 is 1 x 88 for the 500g sku plus 12 for the first express, that is, the default
        // choice priced.
        waitFor(() -> text(p, R.id.txt_total_choice).equals("100.00"));
        return p;
    }

    private TextView dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet, so waitFor conditions built on it can poll
        // without failing.
        return d == null ? null : (TextView) d.findViewById(id);
    }

    /**
     * Sends one gesture of eleven events, one millisecond apart: DOWN at y 300, nine MOVEs, then
     * UP at 300 + dy, with x fixed at 50. With dy -400 the finger travels up 400 px, which the
     * cart tests use on the list's parent to load the next page.
     */
    private void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, 300 + dy * i / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- product detail ----

    @Test
    public void productDetailShowsTheServersProduct() {
        ProductsDetailActivity p = product();
        assertEquals("88", text(p, R.id.txt_gold_member_amount));
        assertEquals("98", text(p, R.id.txt_standard_member_amount));
        assertEquals("¥128", text(p, R.id.txt_amount));
        assertEquals("库存：70件", text(p, R.id.txt_stock));
        assertEquals("销量：320件", text(p, R.id.txt_sale_num));
        assertTrue(shadowOf((android.webkit.WebView) p.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("每日坚果"));
        // The banner's third child is its page indicator, reading 1/2 for the first of two images.
        View banner = p.findViewById(R.id.banner);
        assertEquals("1/2", ((TextView) ((android.view.ViewGroup) banner).getChildAt(2)).getText().toString());
    }

    @Test
    public void bannerOpensTheLargeImage() {
        ProductsDetailActivity p = product();
        // The banner's first child is its pager, whose first child is the first image view.
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) p.findViewById(R.id.banner)).getChildAt(0);
        LargeImageActivity large = open(pager.getChildAt(0), LargeImageActivity.class);
        assertTrue(large.getIntent().getStringExtra("img").endsWith("/img/p1.png"));
        assertFalse(large.isFinishing());
        // The top-left back button finishes the large image screen.
        click(large, R.id.view_top_left);
        assertTrue(large.isFinishing());
    }

    @Test
    public void choosingSkuExpressAndQuantityRepricesOnTheServer() {
        final ProductsDetailActivity p = sheet();
        assertEquals("运费：¥12.00", text(p, R.id.txt_total_express_amount));
        // Plus raises the quantity to 2: 2 x 88 + 12 = 188.00, with the total coming back from the
        // server.
        click(p, R.id.imgView_plus);
        waitFor(() -> text(p, R.id.txt_total_choice).equals("188.00"));
        p.findViewById(R.id.edt_num).requestFocus(); // a typed 5 does not reach the box
        p.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_5));
        assertEquals("2", text(p, R.id.edt_num));
        // The second express costs 8: 2 x 88 + 8 = 184.00.
        cell(p, R.id.gv_express, 1);
        waitFor(() -> text(p, R.id.txt_total_choice).equals("184.00"));
        // After the second sku the express is tapped again: 2 x 158 + 8 = 324.00, so the 1000g sku
        // is priced 158.
        cell(p, R.id.gv_classify, 1);
        cell(p, R.id.gv_express, 1);
        waitFor(() -> text(p, R.id.txt_total_choice).equals("324.00"));
        // Minus gives 1 x 158 + 8 = 166.00. A second minus at 1 leaves the quantity at 1.
        click(p, R.id.imgView_minus);
        waitFor(() -> text(p, R.id.txt_total_choice).equals("166.00"));
        click(p, R.id.imgView_minus);
        assertEquals("1", text(p, R.id.edt_num));
        // With the server's address list emptied, the repricing answers with the no-address
        // dialog, whose confirm button reads 去添加.
        server.state().addresses.clear();
        cell(p, R.id.gv_express, 0);
        waitFor(() -> dialogView(R.id.txt_confirm) != null);
        assertEquals("去添加", dialogView(R.id.txt_confirm).getText().toString());
    }

    @Test
    public void addToCartNeedsExpressAndCertification() {
        cart(2);
        // Clearing the product's express ids leaves the sheet with no express, so adding to the
        // cart stops at a toast.
        server.state().products.get(0).express_ids.clear();
        final ProductsDetailActivity p = open(row(1).findViewById(R.id.txt_name), ProductsDetailActivity.class);
        waitFor(() -> text(p, R.id.txt_name).equals("坚果礼盒"));
        click(p, R.id.layout_customchoice);
        click(p, R.id.tv_choiceview_addcart);
        assertEquals("请选择快递", toast());
        // Express id 2 is restored and the screen reopened so it loads again. txt_addcart opens
        // the sheet, priced 1 x 88 + 8 = 96.00 with express 2.
        server.state().products.get(0).express_ids.add(2);
        p.finish();
        final ProductsDetailActivity q = open(row(1).findViewById(R.id.txt_name), ProductsDetailActivity.class);
        waitFor(() -> text(q, R.id.txt_name).equals("坚果礼盒"));
        click(q, R.id.txt_addcart);
        waitFor(() -> text(q, R.id.txt_total_choice).equals("96.00"));
        // Merchant auth 3 shows the reviewing tip instead of adding. Auth 1 lets the add through:
        // the sheet closes and a third server cart with express 2 appears.
        AppDataController.getInstance().getCurrentUser().setMerchant_auth(3);
        click(q, R.id.txt_confim_choice);
        assertEquals(q.getString(R.string.txt_auth_reviewing), dialogView(R.id.tv_tipmsg).getText().toString());
        AppDataController.getInstance().getCurrentUser().setMerchant_auth(1);
        click(q, R.id.txt_confim_choice);
        waitFor(() -> "加入购物车成功".equals(toast()));
        assertFalse(shown(q, R.id.layout_choice));
        assertEquals(3, server.state().carts.size());
        assertEquals(2, server.state().carts.get(2).express_company_id);
    }

    @Test
    public void buyNowOpensTheOrderConfirmation() {
        ProductsDetailActivity p = sheet();
        // Buy now closes the sheet and opens the confirmation for one item at 100.00, showing the
        // default address and the chosen sku and express.
        final ConfirmOrderActivity c = open(p.findViewById(R.id.tv_choiceview_buy_now), ConfirmOrderActivity.class);
        assertFalse(shown(p, R.id.layout_choice));
        waitFor(() -> text(c, R.id.txt_total_price).equals("100.00"));
        assertEquals("共（ 1 ）件商品", text(c, R.id.txt_num));
        assertEquals("王利民", text(c, R.id.txt_consignee));
        assertEquals("13800000001", text(c, R.id.txt_phone_number));
        assertEquals("上海市上海市浦东新区张江路1号", text(c, R.id.txt_address));
        View item = ((ListView) c.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("规格:500g", text(item, R.id.txt_sku));
        assertEquals("顺丰速运", text(item, R.id.txt_express));
        // opened without an order, the screen only closes
        assertTrue(Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cartIconOpensTheCartAndBackClosesTheSheetFirst() {
        ProductsDetailActivity p = sheet();
        // Back with the sheet open only closes the sheet; the activity stays.
        p.onBackPressed();
        assertFalse(shown(p, R.id.layout_choice));
        assertFalse(p.isFinishing());
        final ShoppingCartActivity c = open(p.findViewById(R.id.imgView_cart), ShoppingCartActivity.class);
        // The cart screen lists the two default carts.
        waitFor(() -> list(c).getChildCount() == 2);
        click(p, R.id.view_top_left);
        assertTrue(p.isFinishing());
    }

    // ---- cart ----

    @Test
    public void cartPagesAndCountsInTheTitle() {
        // Ten extra carts at the front make twelve in all. The first page shows ten, and the title
        // counts the rows loaded, not the server's total.
        for (int i = 0; i < 10; i++) {
            State.Cart c = new State.Cart();
            c.id = 100 + i;
            c.user_id = 1;
            c.sku_id = 301;
            c.num = 2;
            c.express_company_id = 3;
            server.state().carts.add(0, c);
        }
        ListView l = cart(10);
        View title = main.findViewById(R.id.txt_top_center);
        assertEquals("购物车（10）", ((TextView) title).getText().toString());
        // Selecting the last row and idling puts the list at its end, so the upward drag on its
        // parent loads the next page: the remaining two rows, making 12.
        l.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) l.getParent(), -400);
        waitFor(() -> list(main).getCount() == 12);
        assertEquals("购物车（12）", ((TextView) title).getText().toString());
        l.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag at the end of the last page loads nothing, and after 300 ms the last-page toast
        // is shown.
        drag((View) l.getParent(), -400);
        tick(300);
        assertEquals("已经是最后一页了", toast());
    }

    private String total() {
        return text(main, R.id.txt_total);
    }

    @Test
    public void selectedItemsAndAllAreTotalledByTheServer() {
        // Quantity 60 on the server's first cart makes row 1 show as lost: its check is hidden and
        // the lost label is shown. Select-all then totals only row 0: 1 x 45 = 45.00, without its
        // 8 express, and sets the select-all tag to true.
        server.state().carts.get(0).num = 60;
        cart(2);
        tick(700);
        assertEquals("0", total());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.imgView_check).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.txt_lose_efficacy).getVisibility());
        click(main, R.id.imgView_check);
        tick(700);
        waitFor(() -> total().equals("45.00"));
        assertTrue((Boolean) main.findViewById(R.id.imgView_check).getTag());
        // With the quantity back to 2, unchecking row 0 leaves nothing selected, so the total is 0
        // and the select-all tag is false.
        server.state().carts.get(0).num = 2;
        row(0).findViewById(R.id.imgView_check).performClick();
        tick(700);
        waitFor(() -> total().equals("0"));
        assertFalse((Boolean) main.findViewById(R.id.imgView_check).getTag());
    }

    @Test
    public void quantityStepsAndStopsAtTheMinimum() {
        // A third cart for sku 301 starts at 2 and is read as row 0. Minus leaves 2 and plus gives
        // 4, so this sku moves in steps of 2 with 2 as its floor, and the server cart follows each
        // step.
        State.Cart c = new State.Cart();
        c.id = 3;
        c.user_id = 1;
        c.sku_id = 301;
        c.num = 2;
        c.express_company_id = 3;
        server.state().carts.add(c);
        cart(3);
        View r = row(0);
        r.findViewById(R.id.imgView_minus).performClick();
        assertEquals("2", text(r, R.id.edt_num));
        r.findViewById(R.id.imgView_plus).performClick();
        assertEquals("4", text(r, R.id.edt_num));
        waitFor(() -> c.num == 4);
        r.findViewById(R.id.imgView_minus).performClick();
        waitFor(() -> c.num == 2);
        assertEquals("2", text(r, R.id.edt_num));
    }

    @Test
    public void swipeMenuDeletesOneItem() {
        cart(2);
        // The row's swipe-menu delete removes one server cart and brings the list and the title
        // down to 1.
        row(0).findViewById(R.id.txt_delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(1, server.state().carts.size());
        assertEquals(1, list(main).getCount());
        assertEquals("购物车（1）", text(main, R.id.txt_top_center));
    }

    @Test
    public void manageDeletesTheSelectedItems() {
        cart(2);
        // In manage mode, deleting with nothing selected only toasts. After row 1 is checked,
        // delete removes it, leaving the cart for sku 401, and manage mode closes; cancel closes
        // it too.
        click(main, R.id.view_top_right);
        assertTrue(shown(main, R.id.layout_manage));
        main.findViewById(R.id.layout_manage).findViewById(R.id.txt_delete).performClick();
        assertEquals("没有选择商品", toast());
        row(1).findViewById(R.id.imgView_check).performClick();
        main.findViewById(R.id.layout_manage).findViewById(R.id.txt_delete).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(2, server.state().carts.get(0).sku_id == 401 ? 2 : 0);
        assertEquals(1, server.state().carts.size());
        assertFalse(shown(main, R.id.layout_manage));
        click(main, R.id.view_top_right);
        click(main, R.id.txt_cancel);
        assertFalse(shown(main, R.id.layout_manage));
    }

    @Test
    public void settlingTheSelectionOpensItsConfirmation() {
        cart(2);
        // Settling with nothing selected toasts, and with auth 0 the tip asks for review. With
        // auth 1, select-all settles both rows: (1 x 45 + 8) + (2 x 88 + 12) = 53 + 188 = 241.00,
        // for 3 items in 2 lines.
        click(main, R.id.txt_confim);
        assertEquals("没有选择商品", toast());
        AppDataController.getInstance().getCurrentUser().setMerchant_auth(0);
        click(main, R.id.imgView_check);
        click(main, R.id.txt_confim);
        assertEquals(main.getString(R.string.txt_auth_need_review), dialogView(R.id.tv_tipmsg).getText().toString());
        AppDataController.getInstance().getCurrentUser().setMerchant_auth(1);
        main.findViewById(R.id.txt_confim).performClick();
        final ConfirmOrderActivity c = next(ConfirmOrderActivity.class);
        waitFor(() -> text(c, R.id.txt_total_price).equals("241.00"));
        assertEquals("共（ 3 ）件商品", text(c, R.id.txt_num));
        assertEquals(2, ((ListView) c.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void emptyCartGoesShoppingAndTheCartScreenGoesBack() {
        ProductsDetailActivity p = product();
        // With the server cart emptied before the cart screen opens, it shows the purchase button,
        // a title without a count and no buy bar. Purchase brings back the main screen with its
        // search bar showing.
        server.state().carts.clear();
        final ShoppingCartActivity c = open(p.findViewById(R.id.imgView_cart), ShoppingCartActivity.class);
        waitFor(() -> shown(c, R.id.txt_purchase));
        assertEquals("购物车", text(c, R.id.txt_top_center));
        assertFalse(shown(c, R.id.layout_buy_choice));
        assertFalse(shown(main, R.id.layout_top_search));
        click(c, R.id.txt_purchase);
        assertTrue(shown(main, R.id.layout_top_search));
        next(MainActivity.class);
        click(c, R.id.view_top_left);
        assertTrue(c.isFinishing());
    }

    // ---- order confirmation, submit and payment ----

    /** Submits the confirmation and returns the payment page it opens for the new order. */
    private WebActivity submit(ConfirmOrderActivity c, int products) {
        // The order count taken before the click is the index of the order this submit creates,
        // and the payment URL must name that order's id.
        int orders = server.state().orders.size();
        c.findViewById(R.id.txt_submit).performClick();
        WebActivity web = next(WebActivity.class);
        State.Order o = server.state().orders.get(orders);
        assertEquals(products, o.products.size());
        assertTrue(c.isFinishing());
        assertTrue(((WebForm) web.getParam()).getUrl().endsWith("/m/payments/index?order_id=" + o.id));
        return web;
    }

    @Test
    public void singleOrderIsCreatedAndItsPaymentOpens() {
        ProductsDetailActivity p = sheet();
        final ConfirmOrderActivity c = open(p.findViewById(R.id.tv_choiceview_buy_now), ConfirmOrderActivity.class);
        waitFor(() -> text(c, R.id.txt_total_price).equals("100.00"));
        submit(c, 1);
        // Ordering one unit leaves the first sku's stock at 49.
        assertEquals(49, server.state().products.get(0).product_sku.get(0).stock);
    }

    /** Picks the second address from the confirmation's address list (cancel: a cancelled pick). */
    private void pick(ConfirmOrderActivity c, boolean cancel) {
        // Robolectric does not pass results between activities, so the address screen's result
        // intent is handed to the confirmation through receiveResult, with OK or CANCELED.
        final Activity a = open(c.findViewById(R.id.txt_changeAddress), MyAddressActivity.class);
        final ListView addresses = (ListView) a.findViewById(R.id.lst_address);
        // Waits until both addresses are laid out, so child 1 exists to be clicked.
        waitFor(() -> addresses.getCount() == 2 && addresses.getChildCount() == 2);
        if (!cancel) addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        shadowOf(c).receiveResult(new android.content.Intent(c, MyAddressActivity.class),
                cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(a).getResultIntent());
    }

    private String orderedTo() {
        return server.state().orders.get(server.state().orders.size() - 1).receiver_name;
    }

    @Test
    public void theAddressIsPickedFromTheAddressList() throws Exception {
        ProductsDetailActivity p = sheet();
        final ConfirmOrderActivity c = open(p.findViewById(R.id.tv_choiceview_buy_now), ConfirmOrderActivity.class);
        waitFor(() -> text(c, R.id.txt_consignee).equals("王利民"));
        // Picking the second address replaces the receiver and the address. A cancelled pick
        // afterwards brings back the default receiver rather than keeping the earlier pick. After
        // a fresh pick, the submit sends the picked receiver.
        pick(c, false);
        assertEquals("王小利", text(c, R.id.txt_consignee));
        assertEquals("江苏省苏州市工业园区星湖街2号", text(c, R.id.txt_address));
        pick(c, true);
        assertEquals("王利民", text(c, R.id.txt_consignee));
        pick(c, false);
        submit(c, 1);
        assertEquals("王小利", orderedTo());
    }

    /** The new order is paid through Alipay only where its answer is paid. */
    @Test
    public void alipayPaysTheNewOrderOnlyWhenItAnswersPaid() throws Exception {
        ProductsDetailActivity p = sheet();
        final ConfirmOrderActivity c = open(p.findViewById(R.id.tv_choiceview_buy_now), ConfirmOrderActivity.class);
        waitFor(() -> text(c, R.id.txt_total_price).equals("100.00"));
        WebActivity web = submit(c, 1);
        State.OrderProduct op = server.state().orders.get(server.state().orders.size() - 1).products.get(0);
        String page = page(web);
        // PayTask.resultStatus is static and shared by every test in the run, so it is set only
        // for this payment and put back in finally, even when an assertion fails.
        com.alipay.sdk.app.PayTask.resultStatus = "9000";
        try {
            pay(web, page, "alipay", "支付成功");
            assertEquals(30, op.status);
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001";
        }
    }

    // ---- package meals ----

    private RecyclerView packageList;

    /** Names of the package rows shown. */
    private String packageNames() {
        StringBuilder names = new StringBuilder();
        // Rows without a tv_name view add nothing, so the string lists only package rows, each
        // followed by ';'.
        for (int i = 0; i < packageList.getChildCount(); i++) {
            View name = packageList.getChildAt(i).findViewById(R.id.tv_name);
            names.append(name == null ? "" : ((TextView) name).getText() + ";");
        }
        return names.toString();
    }

    /** The package meals from the user centre's menu, waiting for the given rows. */
    private PackageMealActivity packages(final String names) {
        main = login();
        // In the user tab's backstage grid, item 1 opens the package meals. The wait for more than
        // two cells lets the grid fill before the click.
        click(main, R.id.view_user_info);
        final android.widget.GridView menu = (android.widget.GridView) main.findViewById(R.id.grid_user_my_backstage);
        waitFor(() -> menu.getChildCount() > 2);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        PackageMealActivity m = next(PackageMealActivity.class);
        packageList = (RecyclerView) m.findViewById(R.id.xrv_set_meal);
        waitFor(() -> packageNames().startsWith(names));
        return m;
    }

    /** Taps the chip once the filters (their own answer) have come. */
    private void chip(Activity a, int flow, String label) {
        android.view.ViewGroup chips = (android.view.ViewGroup) a.findViewById(flow);
        // performClick returns true only when a click listener ran, so the wait keeps polling
        // until the chip exists and is wired up.
        waitFor(() -> {
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (((TextView) chips.getChildAt(i)).getText().toString().equals(label)) {
                    return chips.getChildAt(i).performClick();
                }
            }
            return false;
        });
    }

    @Test
    public void packageMealsAreFilteredAndPaged() {
        // Nine copies of the third package, ids 4 to 12 in type 5 and category 2, so that the list
        // needs a second page.
        for (int i = 4; i <= 12; i++) {
            State.ProductPackage copy = new State.ProductPackage();
            copy.id = i;
            copy.name = "套餐" + i;
            copy.type = 5;
            copy.product_package_category_id = 2;
            copy.lines = server.state().packages.get(2).lines;
            server.state().packages.add(copy);
        }
        PackageMealActivity m = packages("便利店开业套餐;日化补货套餐;中秋粮油礼包;套餐4;");
        assertEquals(13, packageList.getAdapter().getItemCount());
        assertEquals("¥320.00", text(packageList.getChildAt(2), R.id.tv_amount));
        // Price chip 2 keeps two packages and the type chip narrows them to one. Each 全部 then
        // widens the list again.
        chip(m, R.id.flow_price, "2");
        waitFor(() -> packageNames().equals("日化补货套餐;中秋粮油礼包;"));
        chip(m, R.id.flow_type, "节日套餐");
        waitFor(() -> packageNames().equals("中秋粮油礼包;"));
        chip(m, R.id.flow_type, "全部");
        waitFor(() -> packageNames().equals("日化补货套餐;中秋粮油礼包;"));
        chip(m, R.id.flow_price, "全部");
        waitFor(() -> packageNames().startsWith("便利店开业套餐;"));
        // Scrolling to position 12 and reporting idle loads the next page, raising the item count
        // from 13 to 15. The same at position 14 finds no more and toasts.
        packageList.scrollToPosition(12);
        packageList.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> packageList.getAdapter().getItemCount() == 15);
        packageList.scrollToPosition(14);
        tick(100);
        packageList.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> "已经没有啦~".equals(toast()));
    }

    @Test
    public void aPackageOpensOnlyForACertifiedUserWithAnAddress() {
        packages("便利店开业套餐;");
        UserSimpleP user = AppDataController.getInstance().getCurrentUser();
        // Auth 2 shows the review-failed tip, and auth 1 without an address shows the no-address
        // dialog. With the address restored, child 3 opens its package's details, totalling
        // 188.00.
        user.setMerchant_auth(2);
        packageList.getChildAt(2).performClick();
        assertEquals(main.getString(R.string.txt_auth_review_faild), dialogView(R.id.tv_tipmsg).getText().toString());
        user.setMerchant_auth(1);
        AddressesInfoB address = user.getUser_address();
        user.setUser_address(null);
        packageList.getChildAt(2).performClick();
        assertEquals("去添加", dialogView(R.id.txt_confirm).getText().toString());
        user.setUser_address(address);
        packageList.getChildAt(3).performClick();
        final PackageDetailsActivity d = next(PackageDetailsActivity.class);
        waitFor(() -> text(d, R.id.txt_total_price).equals("188.00"));
    }

    /** The details of 便利店开业套餐: 坚果礼盒 2 x 88 + 12, 牛肉干 3 x 32 + 8, 矿泉水 2 x 24 + 8. */
    private PackageDetailsActivity packageDetails() {
        packages("便利店开业套餐;");
        // Child 2 is the first package row. 348.00 = (2 x 88 + 12) + (3 x 32 + 8) + (2 x 24 + 8) =
        // 188 + 104 + 56, with one fee per line.
        final PackageDetailsActivity d = open(packageList.getChildAt(2), PackageDetailsActivity.class);
        waitFor(() -> text(d, R.id.txt_total_price).equals("348.00"));
        return d;
    }

    private View line(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.listView)).getChildAt(i);
    }

    @Test
    public void packageDetailsListTheLinesAndTheirTotal() {
        PackageDetailsActivity d = packageDetails();
        assertEquals(3, ((ListView) d.findViewById(R.id.listView)).getCount());
        View first = line(d, 0);
        assertEquals("坚果礼盒", text(first, R.id.txt_name));
        assertEquals("x2", text(first, R.id.txt_num_upper));
        assertEquals("规格:500g", text(first, R.id.txt_sku));
        assertEquals("顺丰速运", text(first, R.id.txt_express));
        // A line's price includes its express: 2 x 88 + 12.
        assertEquals("¥ 188.00", text(first, R.id.txt_price_single));
        assertEquals("1", text(d, R.id.tv_num));
    }

    @Test
    public void packageCountChangesByStepsAndByTheEditDialog() {
        final PackageDetailsActivity d = packageDetails();
        // Minus at count 1 leaves the server checkout under key 1 at 1.
        click(d, R.id.img_minus);
        assertEquals(1, server.state().package_checkouts.get(1).num);
        click(d, R.id.img_plus);
        waitFor(() -> text(d, R.id.txt_total_price).equals("668.00"));
        assertEquals("x4", text(line(d, 0), R.id.txt_num_upper));
        click(d, R.id.img_minus);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        // Values typed into the edit dialog: empty and 0 leave the count at 1, and 03 is read as
        // 3, both on screen and in the server checkout.
        for (String typed : new String[]{"", "0", "03"}) {
            click(d, R.id.tv_num);
            android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) edit.findViewById(R.id.et_num)).setText(typed);
            edit.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog: answered
            assertEquals(typed.equals("03") ? "3" : "1", text(d, R.id.tv_num));
            assertEquals(typed.equals("03") ? 3 : 1, server.state().package_checkouts.get(1).num);
        }
    }

    @Test
    public void aLinesExpressCompanyIsChangedFromThePicker() {
        final PackageDetailsActivity d = packageDetails();
        click(line(d, 0), R.id.txt_express);
        Dialog picker = ShadowDialog.getLatestDialog();
        tick(100);
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        View wheel = ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() - 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 10, wheel.getHeight() - 2, 0));
        ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> text(line(d, 0), R.id.txt_express).equals("中通快递"));
        assertEquals("344.00", text(d, R.id.txt_total_price));
        assertEquals(2, (int) server.state().package_checkouts.get(1).express.get(1));
    }

    @Test
    public void aPackageLineOpensItsProductAndSubmitOrdersThePackage() {
        PackageDetailsActivity d = packageDetails();
        final ProductsDetailActivity p = open(line(d, 1).findViewById(R.id.rl_product), ProductsDetailActivity.class);
        waitFor(() -> text(p, R.id.txt_name).equals("牛肉干"));
        final ConfirmOrderActivity c = open(d.findViewById(R.id.txt_submit), ConfirmOrderActivity.class);
        // One package of 3 lines at 348.00.
        waitFor(() -> text(c, R.id.txt_total_price).equals("348.00"));
        assertEquals("共（ 1 ）件套餐", text(c, R.id.txt_num));
        assertEquals(3, ((ListView) c.findViewById(R.id.listView)).getCount());
        // A pick is saved into the server checkout at once, as address 2. With the checkout gone
        // from the server, the next pick is refused with a toast.
        pick(c, false);
        waitFor(() -> server.state().package_checkouts.get(1).address_id == 2);
        State.PackageCheckout chosen = server.state().package_checkouts.remove(1); // ordered elsewhere meanwhile
        pick(c, false);
        waitFor(() -> "请先选择套餐".equals(toast()));
        server.state().package_checkouts.put(1, chosen);
        // After the checkout is restored and a cancelled pick, submit orders all 3 products to the
        // default receiver, and the server drops the checkout.
        pick(c, true);
        submit(c, 3);
        assertEquals("王利民", orderedTo());
        assertNull(server.state().package_checkouts.get(1));
    }

    private void click(View root, int id) {
        // Idles the main looper after the click so handlers and posted work finish before the
        // asserts.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- dialogs ----

    /** Clicks a view of the dialog shown and returns the screen it starts, or null. */
    private String press(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicks through the dialog's own view, checks that the dialog closed, then takes the next
        // started activity from the application. The regex keeps the text after the last dot, so
        // .activity.AddAddressActivity gives AddAddressActivity.
        click(d.findViewById(id), id);
        assertFalse(d.isShowing());
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void noAddressAndReviewDialogsActByState() {
        cart(2);
        QiBaseActivity a = (QiBaseActivity) main;
        // NoAddressDialog: close starts nothing, and confirm starts AddAddressActivity.
        new NoAddressDialog(a).showDialog();
        assertNull(press(R.id.imgView_close));
        new NoAddressDialog(a).showDialog();
        assertEquals("AddAddressActivity", press(R.id.txt_confirm));
        String[] tips = {a.getString(R.string.txt_auth_need_review), a.getString(R.string.txt_auth_passed),
                a.getString(R.string.txt_auth_review_faild), a.getString(R.string.txt_auth_reviewing)};
        String[] opens = {"AuthenticationMsgActivity", "AddAddressActivity", "AuthenticationMsgActivity", null};
        // For review states 0 to 3, each dialog shows its tip. Even states label confirm 立即认证 and
        // odd ones 确定. Confirm opens the screen listed in opens (none for state 3), and close
        // never opens one.
        for (int state = 0; state < 4; state++) {
            new ReviewDialog(a, state).showDialog();
            assertEquals(tips[state], dialogView(R.id.tv_tipmsg).getText().toString());
            assertEquals(state % 2 == 0 ? "立即认证" : "确定", dialogView(R.id.txt_confirm).getText().toString());
            assertEquals(opens[state], press(R.id.txt_confirm));
            new ReviewDialog(a, state).showDialog();
            assertNull(press(R.id.imgView_close));
        }
    }
}
