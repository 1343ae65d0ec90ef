/*
 * Drives the order and merchant screens under Robolectric against the stub server. The orders side
 * covers lists by status tab, paging, a refresh failure, order detail and its actions (cancel,
 * pay, confirm receipt, delete) and logistics tracking. The merchants side covers the list, the
 * detail, the authority switch and the new-merchant form. Tests change server `State` before or
 * during a screen's life and then poll the views with `waitFor`, since answers arrive
 * asynchronously. Helpers navigate from the user centre, force a fixed layout on lists so their
 * children are bound, walk view trees to find dialog content, and drive the WheelView and
 * NumberPicker pickers.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.controller.navigation.AppController;
import com.app.model.RuntimeData;
import com.app.param.FilterParam;
import com.app.qizhuli.activity.LogisticsInfoActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MerchantActivity;
import com.app.qizhuli.activity.MerchantDetailActivity;
import com.app.qizhuli.activity.MyOrderActivity;
import com.app.qizhuli.activity.NewMerchantActivity;
import com.app.qizhuli.activity.OrderDetailsActivity;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qzl.wxapi.WXPayEntryActivity;
import com.app.widget.OrderPagerAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.State;

/** Orders (list by status, detail, its actions, logistics) and merchants (list, detail, new). */
public class OrderMerchantTest extends TestSupport {
    /**
     * Holds the activities a test registered on the default EventBus (the merchants screens).
     * After each test, those still registered are unregistered, so no event reaches them in later
     * tests.
     */
    private final List<Object> subscribers = new ArrayList<Object>();

    @After
    public void unregister() {
        for (Object o : subscribers) {
            if (EventBus.getDefault().isRegistered(o)) EventBus.getDefault().unregister(o);
        }
    }

    // ---- helpers ----

    private MainActivity userCentre(String mobile) {
        // The user centre has loaded when the backstage grid has items and the order-status
        // shortcuts have been added.
        final MainActivity main = login(mobile, PASSWORD);
        click(main, R.id.view_user_info);
        waitFor(() -> ((AdapterView) main.findViewById(R.id.grid_user_my_backstage)).getCount() > 0
                && ((ViewGroup) main.findViewById(R.id.grid_order_status)).getChildCount() > 0);
        return main;
    }

    /** My orders from the user centre: all orders (-1) or the status shortcut at that position. */
    private MyOrderActivity orders(int shortcut) {
        MainActivity main = userCentre(MOBILE);
        // A negative shortcut selects "all orders". Any other value is a child index in the status
        // grid, and the login always uses MOBILE.
        if (shortcut < 0) click(main, R.id.rl_all_order);
        else ((ViewGroup) main.findViewById(R.id.grid_order_status)).getChildAt(shortcut).performClick();
        return next(MyOrderActivity.class);
    }

    private ViewGroup page(MyOrderActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // This is the fragment behind the pager's current page, and its `xrecy_view` is the order
        // list. `getView` is null until that fragment has made its view.
        return (ViewGroup) ((OrderPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.xrecy_view);
    }

    /** The list's rows holding the view id, once at least min of them show. */
    private List<View> rows(final ViewGroup list, final int id, final int min) {
        final List<View> rows = new ArrayList<View>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll lays the list out in a fixed 480×8000 area, so every row of a page is
                // bound without scrolling. `rows` is cleared each time so that counts don't pile
                // up across polls.
                layout(list);
                rows.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).findViewById(id) != null) rows.add(list.getChildAt(i));
                }
                // With `min` of 0 this returns after one pass, which lets callers assert that a
                // list has no rows.
                return rows.size() >= min;
            }
        });
        return rows;
    }

    private void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    private View row(List<View> rows, String status) {
        // Returns the first row whose status text equals `status`, and throws `AssertionError` if
        // no row matches.
        for (View row : rows) if (status.equals(text(row, R.id.txt_order_status))) return row;
        throw new AssertionError("no row " + status);
    }

    /** Waits for the empty tab's placeholder. */
    private void waitEmpty(final ViewGroup list) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<View> views = new ArrayList<View>();
                layout(list);
                collect(list, views);
                // The placeholder text can sit at any depth, so the whole tree is collected and
                // searched.
                for (View v : views) if (v instanceof TextView && "暂无相关订单".equals(((TextView) v).getText().toString())) return true;
                return false;
            }
        });
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The detail of the user's order in that status, opened from its row in all orders. */
    private OrderDetailsActivity detail(String status) {
        MyOrderActivity activity = orders(-1);
        // This waits for the five stored orders before picking the row with the given status. The
        // detail has loaded once its serial number is non-empty.
        row(rows(page(activity), R.id.txt_order_status, 5), status).performClick();
        final OrderDetailsActivity detail = next(OrderDetailsActivity.class);
        waitFor(() -> text(detail, R.id.txt_serial_number).length() > 0);
        return detail;
    }

    private Intent started() {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `getNextStartedActivity` removes the intent it returns, so each call yields the
                // next start. It is polled because the start can follow a server answer.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    private void waitFinished(final Activity activity) {
        waitFor(() -> activity.isFinishing());
    }

    private State.OrderProduct line(int id) {
        for (State.Order o : server.state().orders) {
            // Returns the first order line with this id across all orders, or null when no order
            // holds it, as after a deletion.
            State.OrderProduct op = State.find(o.products, id);
            if (op != null) return op;
        }
        return null;
    }

    private void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must carry exactly `message`. Clicking its positive button confirms the
        // action.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private LogisticsInfoActivity logistics() {
        final LogisticsInfoActivity activity = next(LogisticsInfoActivity.class);
        waitFor(() -> text(activity, R.id.txt_logistics_order_no).length() > 0);
        return activity;
    }

    /** The merchants screen from the user centre's backstage menu. */
    private MerchantActivity merchants(String mobile, int min) {
        MainActivity main = userCentre(mobile);
        AdapterView grid = (AdapterView) main.findViewById(R.id.grid_user_my_backstage);
        // Grid position 2 is the merchants entry. The click is made with no view, as the handler
        // is not given one.
        grid.performItemClick(null, 2, 2);
        MerchantActivity activity = next(MerchantActivity.class);
        subscribers.add(activity);
        // First waits for the summary count. With `min` above 0 it then also waits for that many
        // merchant rows, while `min` 0 allows a list with no rows.
        rows(list(activity), R.id.tv_num_1, 1);
        if (min > 0) rows(list(activity), R.id.tv_merchant_name, min);
        return activity;
    }

    private ViewGroup list(MerchantActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.rv_goods);
    }

    private MerchantDetailActivity merchantDetail(MerchantActivity activity, String name) {
        for (View row : rows(list(activity), R.id.tv_merchant_name, 1)) {
            // Every row with that name is clicked, and `next` returns the detail that was started.
            if (name.equals(text(row, R.id.tv_merchant_name))) row.performClick();
        }
        return next(MerchantDetailActivity.class);
    }

    private NewMerchantActivity newMerchant(MerchantActivity activity) {
        click(activity, R.id.view_top_right);
        NewMerchantActivity form = next(NewMerchantActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its loading dialog: the types have come
        return form;
    }

    private int authIcon(Activity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.iv_member_authority);
        // Gives the resource id the icon's drawable was made from, for comparison with
        // `img_auth_open` and `img_auth_close`.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void tapBelow(WheelView wheel, int times) {
        // The height is measured UNSPECIFIED to get the wheel's natural height, and the wheel is
        // then laid out at that size so that `getHeight` is valid.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            // Down and up at the same time and point, one pixel above the bottom edge, count as a
            // tap below the middle.
            float y = wheel.getHeight() - 1;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        }
    }

    /** Taps each wheel of the latest picker below its middle the given times, then confirms. */
    private void pick(int... taps) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<View>();
        collect(root, views);
        int wheel = 0;
        // The i-th WheelView in tree order gets `taps[i]`. If the picker has more wheels than
        // `taps` has entries, this throws `ArrayIndexOutOfBoundsException`.
        for (View v : views) if (v instanceof WheelView) tapBelow((WheelView) v, taps[wheel++]);
        // The confirm button is found by its text 确定, and the idle lets the chosen values reach
        // the form.
        for (View v : views) if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void time(Activity form, int startHour, int startMinute, int endHour, int endMinute) {
        click(form, R.id.et_open_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.np_start_hour, R.id.np_start_minute, R.id.np_end_hour, R.id.np_end_minute};
        int[] values = {startHour, startMinute, endHour, endMinute};
        // The pickers are set directly with no scrolling, then confirmed.
        for (int i = 0; i < 4; i++) ((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
        dialog.findViewById(R.id.tv_time_confirm).performClick();
    }

    private void addOrders(int count, int status) {
        State state = server.state();
        for (int i = 0; i < count; i++) {
            State.Order o = new State.Order();
            // Each new order gets the next free id in the list, and its single line's id is 100
            // plus that order id. All lines share the given status and product 5.
            o.id = State.nextId(state.orders);
            o.user_id = 1;
            o.order_no = "NX" + o.id;
            o.receiver_name = "王利民";
            o.mobile = MOBILE;
            o.address_detail = "上海市";
            State.OrderProduct op = new State.OrderProduct();
            op.id = 100 + o.id;
            op.product_id = 5;
            op.sku_id = 501;
            op.num = 1;
            op.amount = "39";
            op.express_company_id = 2;
            op.status = status;
            o.products.add(op);
            state.orders.add(o);
        }
    }

    // ---- orders ----

    /** Tabs from the server's nav, opened on the chosen status, each tab its status, empty tab; a reused row's price. */
    @Test
    public void myOrdersByStatus() {
        line(2).status = 10;
        MyOrderActivity activity = orders(2);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        // The strip has six tabs, the first being all orders. So shortcut 2 opens pager item 3.
        assertEquals(6, strip.getChildCount());
        assertEquals("全部订单", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        List<View> rows = rows(page(activity), R.id.txt_order_status, 1);
        assertEquals(1, rows.size());
        assertEquals("待收货", text(rows.get(0), R.id.txt_order_status));
        assertEquals("¥88.00", text(rows.get(0), R.id.txt_order_amount));
        // Tab 2 has no orders, so its list shows the placeholder text.
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        ViewGroup list = page(activity);
        waitEmpty(list);
        assertEquals(0, rows(list, R.id.txt_order_status, 0).size());

        strip.getChildAt(0).performClick(); // all orders, the shipped one received, pulled: no price opens a detail
        final ViewGroup all = page(activity);
        rows(all, R.id.txt_order_status, 5);
        line(3).status = 50;
        long t = SystemClock.uptimeMillis();
        // Down at y=0, a move to 600 and up at 600, all sent straight to the list's
        // `onTouchEvent`, drag the refresh header far enough to refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            all.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        waitFor(() -> rows(all, R.id.txt_order_status, 5).stream().filter(r -> text(r, R.id.txt_order_status).equals("已完成")).count() == 2);
        // Clicking the price on every row starts no activity.
        for (View row : rows(all, R.id.txt_order_status, 5)) row.findViewById(R.id.txt_order_amount).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A tab's orders come page by page as the list reaches its end. */
    @Test
    public void myOrdersPaging() {
        // Twelve added orders plus the one already in that tab make 13. The first page shows 10,
        // and reporting the idle scroll state loads the remaining 3.
        addOrders(12, 50);
        MyOrderActivity activity = orders(3);
        ViewGroup list = page(activity);
        assertEquals(10, rows(list, R.id.txt_order_status, 10).size());
        ((RecyclerView) list).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(13, rows(list, R.id.txt_order_status, 13).size());
    }

    /** A refresh that can't reach the server still ends. */
    @Test
    public void myOrdersRefreshEndsWithoutTheServer() throws Exception {
        ViewGroup list = page(orders(3));
        rows(list, R.id.txt_order_status, 1);
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        // Pointing `serverUrl` at it makes the refresh fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        RuntimeData.getInstance().getAppConfig().serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        ((XRecyclerView) list).refresh();
        // Child 0 is the refresh header. Its height is above 0 while refreshing, and it must fall
        // back to 0 after the failed request.
        View bar = list.getChildAt(0);
        assertTrue(bar.getLayoutParams().height > 0);
        waitFor(() -> bar.getLayoutParams().height == 0);
    }

    /** Status, countdown, receiver, masked phone, address, amounts, number, logistics text; a missing order says so. */
    @Test
    public void orderDetail() {
        OrderDetailsActivity detail = detail("待付款");
        assertEquals("待付款", text(detail, R.id.txt_order_status));
        // The countdown must read between 00:10:00 and 00:29:59.
        assertTrue(text(detail, R.id.txt_order_tip).matches("剩余00:[12]\\d:\\d\\d自动关闭"));
        assertEquals("收货人： 王利民", text(detail, R.id.txt_order_holder));
        // The middle four digits of the phone are masked.
        assertEquals("138****0001", text(detail, R.id.txt_order_phome));
        assertEquals("收货地址： 上海市上海市浦东新区张江路1号", text(detail, R.id.txt_order_address));
        // The goods amount of 66 plus freight of 8 gives a payment of 74.
        assertEquals("¥66.00", text(detail, R.id.txt_order_details_amount));
        assertEquals("¥8.00", text(detail, R.id.txt_order_freight));
        assertEquals("¥74.00", text(detail, R.id.txt_pay_money));
        assertEquals("NO202401010001", text(detail, R.id.txt_serial_number));
        assertEquals("", text(detail, R.id.txt_pay_timer));
        assertEquals("暂无物流信息", text(detail, R.id.txt_logistics_info));
        assertEquals("东北大米", text(detail, R.id.txt_order_name));
        // Order 99 does not exist, so the detail screen opens and then shows the not-found toast.
        com.app.controller.AppController.getInstance().openOrderDetail(99);
        next(OrderDetailsActivity.class);
        waitFor(() -> "订单不存在".equals(toast()));
    }

    /** A paid order shows its paid time and last logistics; an unpaid one closes when time runs out. */
    @Test
    public void orderDetailTimes() {
        // The creation time is moved 1770 seconds back (the value is in seconds). The tip then
        // shows at most 00:00:39 left, and 40 seconds of looper time run the countdown past zero.
        State.find(server.state().orders, 1).created_at = System.currentTimeMillis() / 1000 - 1770;
        OrderDetailsActivity detail = detail("待付款");
        assertTrue(text(detail, R.id.txt_order_tip).matches("剩余00:00:[0-3]\\d自动关闭"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("订单已超时，交易关闭", text(detail, R.id.txt_order_tip));
        detail = detail("待收货");
        assertTrue(text(detail, R.id.txt_pay_timer).length() > 0);
        assertEquals("运输中，到达上海转运中心", text(detail, R.id.txt_logistics_info));
        assertEquals("待收货", text(detail, R.id.txt_order_tip));
    }

    /** Cancel an unpaid order after the confirm dialog; the screen closes. */
    @Test
    public void cancelOrder() {
        OrderDetailsActivity detail = detail("待付款");
        click(detail, R.id.txt_cancle_order);
        confirm("确定要取消该订单吗？");
        waitFinished(detail);
        assertEquals(10, line(1).status);
    }

    /** The payment page shows the user's own order; it is paid only where WeChat answers paid. */
    @Test
    public void payOrder() throws Exception {
        OrderDetailsActivity detail = detail("待付款");
        detail.findViewById(R.id.layout_order_operation_bottom).findViewById(R.id.txt_pay_money).performClick();
        WebActivity web = next(WebActivity.class);
        String page = page(web), url = server.getBaseUrl() + "/m/payments/index?order_id=1";
        assertTrue(page, page.contains("NO202401010001"));
        // The session "other" belongs to user 2. That session and a request with no session both
        // get the not-found page for order 1.
        server.state().sessions.put("other", 2);
        assertTrue(fetch(url, java.util.Collections.singletonMap("x-sid", "other"), null).contains("订单不存在"));
        assertTrue(fetch(url, new java.util.HashMap<String, String>(), null).contains("订单不存在"));
        // An Alipay cancel and a WeChat failure leave the cached SDK result "fail" and the stored
        // status at 20.
        pay(web, page, "alipay", "支付已取消");
        pay(web, page, "weixin", "支付失败");
        assertEquals("fail", AppController.getInstance().getCachedValue("sdk_result", false));
        assertEquals(20, line(1).status);
        // Posts the payment notify, with the order's pay number as prepayid, straight to the
        // server.
        fetch(server.getBaseUrl() + "/m/payments/notify", new java.util.HashMap<String, String>(),
                "prepayid=" + State.find(server.state().orders, 1).pay_no);
        // Builds a WeChat pay answer with errCode 0, together with the token key the SDK's
        // receiving side checks, and sends it to `WXPayEntryActivity` through the SDK's message
        // channel.
        Bundle answer = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, started()).setup().get().isFinishing());
        assertEquals("支付成功", toast());
        assertEquals(30, line(1).status);
    }

    /** The detail's logistics text opens the tracking: company, status, number, timeline. */
    @Test
    public void trackParcel() {
        OrderDetailsActivity detail = detail("待收货");
        click(detail, R.id.txt_logistics_info);
        LogisticsInfoActivity activity = logistics();
        assertEquals("顺丰速运", text(activity, R.id.txt_logistics_company));
        assertEquals("运输中", text(activity, R.id.txt_logistics_status));
        assertEquals("SF1000000001", text(activity, R.id.txt_logistics_order_no));
        // There are two tracking nodes, newest first. Only the first has `img_current` selected.
        List<View> nodes = rows((ViewGroup) activity.findViewById(R.id.recy_view), R.id.txt_content, 2);
        assertEquals(2, nodes.size());
        assertEquals("运输中，到达上海转运中心", text(nodes.get(0), R.id.txt_content));
        assertTrue(nodes.get(0).findViewById(R.id.img_current).isSelected());
        assertFalse(nodes.get(1).findViewById(R.id.img_current).isSelected());
    }

    /** A finished order's row opens its tracking; the number is copied. */
    @Test
    public void logisticsFromListAndCopy() {
        MyOrderActivity activity = orders(3);
        // Takes the first row of tab 3 and clicks its logistics link.
        rows(page(activity), R.id.txt_order_status, 1).get(0).findViewById(R.id.txt_complete_logistics).performClick();
        LogisticsInfoActivity logistics = logistics();
        assertEquals("中通快递", text(logistics, R.id.txt_logistics_company));
        assertEquals("已完成", text(logistics, R.id.txt_logistics_status));
        assertEquals(2, rows((ViewGroup) logistics.findViewById(R.id.recy_view), R.id.txt_content, 2).size());
        click(logistics, R.id.txt_copy_order_no);
        ClipboardManager clip = (ClipboardManager) logistics.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the tracking number on the clipboard.
        assertEquals("ZT2000000001", clip.getText().toString());
        assertEquals("复制成功", toast());
    }

    /** Confirm receipt; the order is finished and the screen closes. */
    @Test
    public void confirmReceipt() {
        OrderDetailsActivity detail = detail("待收货");
        click(detail, R.id.txt_sure_receive);
        waitFinished(detail);
        assertEquals(50, line(3).status);
    }

    /** Confirm receipt from a row: the tab reloads without the received order. */
    @Test
    public void confirmReceiptFromRow() {
        MyOrderActivity activity = orders(2);
        rows(page(activity), R.id.txt_order_status, 1).get(0).findViewById(R.id.txt_sure_receive).performClick();
        waitEmpty(page(activity));
        assertEquals(50, line(3).status);
    }

    /** When the server refuses, its reason is shown. */
    @Test
    public void refusedActionIsReported() {
        OrderDetailsActivity detail = detail("待收货");
        // The stored status changes after the detail has loaded, so the screen still offers
        // receipt and the server's refusal reason is toasted.
        line(3).status = 50;
        click(detail, R.id.txt_sure_receive);
        waitFor(() -> "只有待收货的订单可以确认收货".equals(toast()));
    }

    /** Delete a finished order after the confirm dialog. */
    @Test
    public void deleteOrder() {
        OrderDetailsActivity detail = detail("已完成");
        click(detail, R.id.txt_delete);
        confirm("确定要删除该订单吗？");
        waitFinished(detail);
        assertNull(line(4));
    }

    /** The order's product opens its detail. */
    @Test
    public void openProduct() {
        OrderDetailsActivity detail = detail("已完成");
        click(detail, R.id.layout_order_single_details);
        Intent intent = started();
        assertEquals(ProductsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // `getFormExtra` reads back the `FilterParam` that the intent carries.
        assertEquals(5, ((FilterParam) AppController.getInstance().getFormExtra(intent)).getId());
    }

    // ---- merchants ----

    /** A partner's merchants and remaining diamond count; a gold member's remaining standard count. */
    @Test
    public void myMerchants() {
        // MOBILE is a partner with three merchants. 13800000002 is a gold member whose summary
        // shows the standard-merchant quota.
        MerchantActivity activity = merchants(MOBILE, 3);
        assertEquals("已开通标准商户", text(activity, R.id.tv_title_1));
        assertEquals("1", text(activity, R.id.tv_num_1));
        assertEquals("剩余钻石商户名额", text(activity, R.id.tv_title_2));
        assertEquals("3", text(activity, R.id.tv_num_2));
        List<View> rows = rows(list(activity), R.id.tv_merchant_name, 3);
        assertEquals(3, rows.size());
        assertEquals("钻石商行", text(rows.get(0), R.id.tv_merchant_name));
        assertEquals("钻石商户", text(rows.get(0), R.id.tv_merchant_level));
        assertEquals(View.GONE, activity.findViewById(R.id.v_prompt).getVisibility());
        activity = merchants("13800000002", 1);
        assertEquals("剩余标准商户名额", text(activity, R.id.tv_title_2));
        assertEquals("5", text(activity, R.id.tv_num_2));
    }

    /** Merchants page by page; none shows the prompt. */
    @Test
    public void merchantsPagingAndNone() {
        State state = server.state();
        // Twelve users with parent 1 become merchants of user 1. With the existing three that
        // makes 15, shown as a page of 10 and then 5 more.
        for (int i = 0; i < 12; i++) {
            State.User u = new State.User();
            u.id = State.nextId(state.users);
            u.parent_id = 1;
            u.merchant_name = "分店" + i;
            state.users.add(u);
        }
        MerchantActivity activity = merchants(MOBILE, 10);
        assertEquals(10, rows(list(activity), R.id.tv_merchant_name, 10).size());
        ((RecyclerView) list(activity)).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(15, rows(list(activity), R.id.tv_merchant_name, 15).size());
        // 13800000004 has no merchants, so `min` is 0 and only the prompt shows.
        View prompt = merchants("13800000004", 0).findViewById(R.id.v_prompt);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
    }

    /** A partner picks the type in the dialog; a gold member goes straight to the form. */
    @Test
    public void createMerchantType() {
        MerchantActivity activity = merchants(MOBILE, 3);
        click(activity, R.id.view_top_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_stand).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_gold).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_diamond).getVisibility());
        dialog.findViewById(R.id.v_cancel).performClick();
        assertFalse(dialog.isShowing());
        click(activity, R.id.view_top_right);
        dialog.findViewById(R.id.v_diamond).performClick();
        NewMerchantActivity form = next(NewMerchantActivity.class);
        assertEquals("剩余钻石商户名额", text(form, R.id.tv_app_rest_count_prompt));
        assertEquals("3", text(form, R.id.tv_app_rest_count));
        // A gold member's button opens the form directly, with 5 standard places left.
        form = newMerchant(merchants("13800000002", 1));
        assertEquals("剩余标准商户名额", text(form, R.id.tv_app_rest_count_prompt));
        assertEquals("5", text(form, R.id.tv_app_rest_count));
    }

    /** A merchant's row opens its detail with its fields. */
    @Test
    public void merchantDetail() {
        MerchantDetailActivity detail = merchantDetail(merchants(MOBILE, 3), "金卡便利店");
        assertEquals("黄金商户", text(detail, R.id.tv_title));
        assertEquals("黄金会员", text(detail, R.id.tv_level));
        assertEquals("2027-06-30 到期", text(detail, R.id.tv_end_time));
        assertEquals("金卡便利店", text(detail, R.id.tv_company_name));
        assertEquals("gold01", text(detail, R.id.tv_merchant_account));
        assertEquals("李金", text(detail, R.id.tv_register_name));
        assertEquals("13800000002", text(detail, R.id.tv_contact_method));
        assertEquals("已认证", text(detail, R.id.tv_auth_state));
        assertTrue(text(detail, R.id.tv_new_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(R.drawable.img_auth_open, authIcon(detail));
    }

    /** Authority off and on at the server; the list reloads, so the row opens closed. */
    @Test
    public void switchAuthority() {
        MerchantActivity activity = merchants(MOBILE, 3);
        MerchantDetailActivity detail = merchantDetail(activity, "金卡便利店");
        click(detail, R.id.iv_member_authority);
        // Each tap on the icon switches the authority at the server: 2 turns it off, 1 turns it
        // back on.
        waitIcon(detail, R.drawable.img_auth_close);
        assertEquals(2, server.state().user(2).register_auth);
        click(detail, R.id.v_back);
        assertTrue(detail.isFinishing());
        // the list reloads (two answers later): its row then opens closed
        waitFor(() -> authIcon(merchantDetail(activity, "金卡便利店")) == R.drawable.img_auth_close);
        detail = merchantDetail(activity, "金卡便利店");
        click(detail, R.id.iv_member_authority);
        waitIcon(detail, R.drawable.img_auth_open);
        assertEquals(1, server.state().user(2).register_auth);
    }

    private void waitIcon(MerchantDetailActivity detail, int icon) {
        waitFor(() -> authIcon(detail) == icon);
    }

    /** A partner's gold merchant: each empty field's hint, password rules, mismatch, success, the list reloads. */
    @Test
    public void newMerchantAccount() {
        MerchantActivity activity = merchants(MOBILE, 3);
        click(activity, R.id.view_top_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.v_gold).performClick();
        NewMerchantActivity form = next(NewMerchantActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the types have come
        // The partner has 2 gold places left.
        assertEquals("2", text(form, R.id.tv_app_rest_count));
        // Each step holds the toast expected when submitting with the inputs so far, then the
        // field and value that satisfy it. For example, "123" is too short, "abc_123" has a
        // non-alphanumeric character, and the mismatch of "abc124" is reported only once every
        // other field is filled.
        String[][] steps = {{"请输入登录账号", "et_account", "shop09"}, {"请输入手机号", "et_phone", "13900000009"},
                {"请输入登录密码", "et_pass", "123"}, {"请输入6-12位密码", "et_pass", "abc_123"},
                {"密码只能由字母和数字组成", "et_pass", "abc123"}, {"请再次输入登录密码", "et_sure_pass", "abc124"},
                {"请输入商户名称", "et_merchant_name", "九号店"}, {"请输入负责人姓名", "et_responsibility", "周九"},
                {"请选择经营类型", null, null}, {"请选择营业时间", null, null},
                {"请输入人均消费（元）", "et_person_money", "30"}, {"请选择所在地区", null, null},
                {"请输入详细地址", "et_details_location", "长安街9号"}, {"两次输入的密码不一致~", "et_sure_pass", "abc123"}};
        for (String[] step : steps) {
            click(form, R.id.v_sure);
            assertEquals(step[0], toast());
            if (step[1] != null) {
                // `getIdentifier` turns the id name into its R.id value.
                type(form, form.getResources().getIdentifier(step[1], "id", form.getPackageName()), step[2]);
            } else if (step[0].contains("类型")) {
                click(form, R.id.et_type);
                pick(0, 0);
            } else if (step[0].contains("时间")) {
                time(form, 9, 0, 18, 0);
            } else {
                click(form, R.id.et_location);
                pick(0, 0);
            }
        }
        click(form, R.id.v_sure);
        waitFinished(form);
        assertTrue(ShadowToast.showedToast("商户账号创建成功"));
        State.User m = server.state().users.get(server.state().users.size() - 1);
        // All the stored fields are joined with spaces. `pick(0, 0)` gives the first province and
        // city and the first category pair, 1 and 11. The new merchant's parent is user 1.
        assertEquals("shop09 13900000009 abc123 九号店 周九 30 北京市 北京市 长安街9号 1 11 09:00 18:00 10 1",
                m.login_name + " " + m.mobile + " " + m.password + " " + m.merchant_name + " " + m.leader_name + " "
                        + m.average_consume + " " + m.province_name + " " + m.city_name + " " + m.address_detail + " "
                        + m.business_first_category_id + " " + m.business_second_category_id + " "
                        + m.business_time_start + " " + m.business_time_end + " " + m.member_level + " " + m.parent_id);
        // The reloaded list shows the new merchant first.
        assertEquals("九号店", text(rows(list(activity), R.id.tv_merchant_name, 4).get(0), R.id.tv_merchant_name));
    }

    /** The business types come from the server, the second wheel following the first. */
    @Test
    public void businessType() {
        NewMerchantActivity form = newMerchant(merchants("13800000002", 1));
        click(form, R.id.et_type);
        // The second entry in both wheels gives 餐饮/饮品.
        pick(1, 1);
        assertEquals("餐饮/饮品", text(form, R.id.et_type));
    }

    /** Province and city. */
    @Test
    public void location() {
        NewMerchantActivity form = newMerchant(merchants("13800000002", 1));
        click(form, R.id.et_location);
        // Four taps on the first wheel and one on the second give 广东省/深圳市.
        pick(4, 1);
        assertEquals("广东省/深圳市", text(form, R.id.et_location));
    }

    /** Opening hours; an end not after the start is refused. */
    @Test
    public void openingHours() {
        NewMerchantActivity form = newMerchant(merchants("13800000002", 1));
        // An end equal to the start is refused with a toast. 22:00 to 02:00 leaves the field
        // empty, and a valid range shows as zero-padded HH:mm-HH:mm.
        time(form, 9, 30, 9, 30);
        assertEquals("请选择合适的时间~", toast());
        time(form, 22, 0, 2, 0);
        assertEquals("", text(form, R.id.et_open_time));
        time(form, 8, 30, 22, 5);
        assertEquals("08:30-22:05", text(form, R.id.et_open_time));
    }
}
