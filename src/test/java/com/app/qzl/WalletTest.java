/*
 * Tests of addresses, bank cards, the wallet and withdrawals, each of which logs in and walks to
 * its screen through the same menus a user takes. userTab opens the user tab and waits for the
 * logged-in user's name; settings, addresses, cards and wallet build on it and wait until the list
 * shows the expected number of rows. Tests seed server.state() before that walk, act through
 * views, dialogs, popups and the wheel picker, then check both the screen and the server's state
 * or the cached current user. Rows are counted and bound through the lists' adapters, with
 * XRecyclerView header and footer skipped.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.BankCardsB;
import com.app.param.ActivityParams;
import com.app.qizhuli.activity.AddAddressActivity;
import com.app.qizhuli.activity.BankCardsActivity;
import com.app.qizhuli.activity.BindBankActivity;
import com.app.qizhuli.activity.ConfirmOrderActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MyAddressActivity;
import com.app.qizhuli.activity.MyWalletActivity;
import com.app.qizhuli.activity.SettingActivity;
import com.app.qizhuli.activity.WithdrawApplyActivity;
import com.app.qizhuli.activity.WithdrawRecordActivity;
import com.bigkoo.pickerview.lib.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** Addresses, bank cards, wallet and withdrawals, each from the app's start. */
public class WalletTest extends TestSupport {
    /**
     * A second user whose state differs from MOBILE's: it has no bank cards and no wallet history
     * rows.
     */
    private static final String USER2 = "13800000002";

    private MainActivity userTab(String mobile) {
        MainActivity main = login(mobile, PASSWORD);
        click(main, R.id.view_user_info);
        waitText(main, R.id.tv_user_name, mobile); // its user has come and will not replace the cached one later
        return main;
    }

    private SettingActivity settings(String mobile) {
        click(userTab(mobile), R.id.iv_user_setting);
        return next(SettingActivity.class);
    }

    /**
     * rows is the count the list must reach before the screen is returned, so tests act only once
     * its data has arrived.
     */
    private MyAddressActivity addresses(String mobile, int rows) {
        click(settings(mobile), R.id.layout_setting_address);
        MyAddressActivity a = next(MyAddressActivity.class);
        waitCount(a, R.id.lst_address, rows);
        return a;
    }

    private BankCardsActivity cards(String mobile, int rows) {
        click(settings(mobile), R.id.layout_setting_bank_card);
        BankCardsActivity a = next(BankCardsActivity.class);
        waitCount(a, R.id.xrecy_view, rows);
        return a;
    }

    private MyWalletActivity wallet(String mobile, int rows) {
        // The wallet is the first item of the user tab's grid; performItemClick with a null view
        // still calls the grid's item listener.
        AdapterView<?> menu = (AdapterView<?>) userTab(mobile).findViewById(R.id.grid_user_my_backstage);
        menu.performItemClick(null, 0, 0);
        MyWalletActivity a = next(MyWalletActivity.class);
        waitCount(a, R.id.xrecy_view_subsidy, rows);
        return a;
    }

    /** Rows of a list, or of an XRecyclerView without its refresh header and footer. */
    private int count(Activity a, int id) {
        View v = a.findViewById(id);
        // For the card list the XRecyclerView adapter holds header and footer too: with 10 cards
        // and the add tile it reports 13 items and this returns 11.
        return v instanceof ListView ? ((ListView) v).getAdapter().getCount()
                : ((RecyclerView) v).getAdapter().getItemCount() - 2;
    }

    private void waitCount(final Activity a, final int id, final int rows) {
        waitFor(() -> count(a, id) == rows);
    }

    private void waitText(final Activity a, final int id, final String text) {
        waitFor(() -> text.equals(text(a, id)));
    }

    private void waitToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    private void waitDone(final Activity a) {
        waitFor(() -> a.isFinishing());
    }

    /** Row pos of a list or of an XRecyclerView, bound as the screen binds it. */
    private View row(Activity a, int id, int pos) {
        View v = a.findViewById(id);
        if (v instanceof ListView) {
            // ListView rows are built directly by the adapter with no recycled view.
            return ((ListView) v).getAdapter().getView(pos, null, (ViewGroup) v);
        }
        RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
        // Adapter position 0 is the refresh header, so row pos is bound at pos + 1; the returned
        // view is a fresh copy, but clicks on it run the listeners the adapter sets while binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) v, adapter.getItemViewType(pos + 1));
        adapter.bindViewHolder(holder, pos + 1);
        return holder.itemView;
    }

    /**
     * The row position is also passed as its id.
     */
    private void tapRow(Activity a, int id, int pos) {
        ((ListView) a.findViewById(id)).performItemClick(null, pos, pos);
    }

    private void noConfirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A loading dialog is a ProgressDialog, itself an AlertDialog, so it may be the latest one
        // without any confirmation having been asked.
        assertTrue(dialog == null || dialog instanceof ProgressDialog);
    }

    private void confirmDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before the positive button is pressed, so a different dialog
        // fails the test instead of being confirmed.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Loads more: scrolls the list to its end and lets it come to rest. */
    private void loadMore(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        // Scrolling to the last adapter position reaches the footer.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
        // The idle scroll state is what the XRecyclerView checks to request its next page; settle
        // first lets the scroll take effect.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Presses the submit button with a field still empty or invalid, expects the toast naming it,
     * then fills it, so successive calls must follow the order in which the screen checks its
     * fields.
     */
    private void check(Activity a, int button, int id, String value, String message) {
        click(a, button);
        assertEquals(message, toast());
        type(a, id, value);
    }

    private ListView popup() {
        // The fee type popup's list, taken from the popup window opened last.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_fee_type);
    }

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void findViews(View v, Class<?> cls, List<View> out) {
        // Depth first, so views are collected in layout order and wheels[0] is the first wheel,
        // taken as province.
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findViews(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    /** The picker: taps each wheel below its middle the given times, then confirms. */
    private void pick(int provinceTaps, int cityTaps) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<View>(), texts = new ArrayList<View>();
        findViews(root, WheelView.class, wheels);
        findViews(root, TextView.class, texts);
        for (int i = 0; i < provinceTaps + cityTaps; i++) {
            // The first provinceTaps taps go to wheel 0 and the rest to wheel 1; pick(4, 1) gives
            // four province taps then one city tap.
            View wheel = wheels.get(i < provinceTaps ? 0 : 1);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Each tap is a down then an up at the same point, x 10 and y 5000.
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 5000, 0));
            }
        }
        // Clicks every text view whose label matches the picker's confirm button; pick(0, 0)
        // confirms the wheels as first shown.
        for (View t : texts) if ("确定".equals(((TextView) t).getText().toString())) t.performClick();
    }

    private State.Address address(int id) {
        // The server's address with this id, or whatever State.find returns when none matches.
        return State.find(server.state().addresses, id);
    }

    // ---- addresses ----

    @Test
    public void addressListEmpty() {
        // This user has no addresses, so the list stays empty and the screen shows its empty view.
        MyAddressActivity a = addresses("13800000003", 0);
        waitFor(() -> a.findViewById(R.id.ll_no_address).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lst_address).getVisibility());
    }

    @Test
    public void setDefaultAddress() {
        MyAddressActivity a = addresses(MOBILE, 2);
        View first = row(a, R.id.lst_address, 0);
        // The first row is the default address, so it shows the default mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_default).getVisibility());
        assertEquals("收货地址：上海市上海市浦东新区张江路1号", ((TextView) first.findViewById(R.id.tv_address_detail)).getText().toString());
        tapRow(a, R.id.lst_address, 0);
        // Tapping the address that is already default asks nothing.
        noConfirm();
        tapRow(a, R.id.lst_address, 1);
        confirmDialog(str(R.string.txt_hint_address_default));
        // Confirming sets the default on the server; the cached user's address becomes id 2 and
        // the list is reloaded with the new default first.
        waitFor(() -> AppDataController.getInstance().getCurrentUser().getUser_address().getId() == 2);
        assertEquals(1, address(2).default_status);
        waitFor(() -> "王小利".equals(((TextView) row(a, R.id.lst_address, 0).findViewById(R.id.tv_receiver_name)).getText().toString()));
    }

    /** The order's confirm screen opens the list to pick (type 1) and shows the address it returns. */
    private ConfirmOrderActivity pickForOrder(int type) {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("param", new ActivityParams(type));
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The confirm screen shows a dialog while its own request runs.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // answered: no late answer overwrites the pick
        click(order, R.id.txt_changeAddress);
        MyAddressActivity a = next(MyAddressActivity.class);
        waitCount(a, R.id.lst_address, 2);
        tapRow(a, R.id.lst_address, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // 450 is the request code the confirm screen uses when it opens the address list.
        shadowOf(order).callOnActivityResult(450, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("王小利", text(order, R.id.txt_consignee));
        return order;
    }

    @Test
    public void pickAddressForOrder() {
        pickForOrder(1);
        // Picking for an order leaves the server's default unchanged: address 1 is still default.
        assertEquals(1, address(1).default_status);
    }

    @Test
    public void packagePicksAndSendsAddress() {
        State.PackageCheckout checkout = new State.PackageCheckout();
        checkout.package_id = 1;
        // Seeds the checkout for package 1 so the server can record which address the package
        // order sends.
        server.state().package_checkouts.put(1, checkout);
        pickForOrder(2);
        // With type 2 the picked address id 2 is sent to the server.
        waitFor(() -> checkout.address_id == 2);
    }

    @Test
    public void openAddAddress() {
        MyAddressActivity a = addresses("13800000003", 0);
        click(a, R.id.tv_add_address);
        AddAddressActivity add = next(AddAddressActivity.class);
        assertEquals(str(R.string.txt_add_delivery_address), text(add, R.id.txt_top_center));
        assertEquals("", text(add, R.id.edt_receiver_name));
    }

    @Test
    public void editAddress() {
        // An address that cannot be changed shows a toast when its edit icon is tapped instead of
        // opening the edit screen.
        address(2).can_change = false;
        MyAddressActivity a = addresses(MOBILE, 2);
        row(a, R.id.lst_address, 1).findViewById(R.id.iv_address_edit).performClick();
        assertEquals(str(R.string.txt_hint_revise_address), toast());
        row(a, R.id.lst_address, 0).findViewById(R.id.iv_address_edit).performClick();
        AddAddressActivity edit = next(AddAddressActivity.class);
        assertEquals(str(R.string.txt_update_address), text(edit, R.id.txt_top_center));
        assertEquals("上海市-上海市", text(edit, R.id.edt_receiver_city));
        assertEquals("王利民", text(edit, R.id.edt_receiver_name));
    }

    @Test
    public void reviseOpensTheOnlyAddress() {
        // With a single address the screen offers the revise button, which opens that address for
        // editing.
        server.state().addresses.remove(address(2));
        MyAddressActivity a = addresses(MOBILE, 1);
        click(a, R.id.tv_revise_address);
        AddAddressActivity edit = next(AddAddressActivity.class);
        assertEquals(str(R.string.txt_update_address), text(edit, R.id.txt_top_center));
        assertEquals("王利民", text(edit, R.id.edt_receiver_name));
    }

    @Test
    public void addAddressChecksEachField() {
        click(addresses("13800000003", 0), R.id.tv_add_address);
        AddAddressActivity add = next(AddAddressActivity.class);
        // Fields are checked in the order name, mobile, city, detail; the mobile typed here is too
        // short, which the screen's first check lets through.
        check(add, R.id.tv_login, R.id.edt_receiver_name, "张三", str(R.string.txt_hint_receiver));
        check(add, R.id.tv_login, R.id.edt_receiver_mobile, "1360000", str(R.string.txt_hint_receiver_mobile));
        click(add, R.id.tv_login);
        assertEquals(str(R.string.txt_hint_receiver_city), toast());
        click(add, R.id.ll_receiver_city);
        pick(0, 0);
        check(add, R.id.tv_login, R.id.edt_address_detail, "长安街1号", str(R.string.txt_hint_receiver_address_detail));
        click(add, R.id.tv_login);
        // The short mobile is turned down only on submit with a toast, so the test waits for it
        // rather than asserting at once.
        waitToast("手机号格式不正确");
        type(add, R.id.edt_receiver_mobile, "13600000000");
        click(add, R.id.tv_login);
        waitDone(add);
        // The server gives the new address id 4.
        State.Address saved = address(4);
        // With no wheel turned the picker keeps its first province and city.
        assertEquals("北京市北京市长安街1号张三", saved.province_name + saved.city_name + saved.address_detail + saved.receiver_name);
        // The user's first address is the default one, and the cached user now has it.
        assertEquals(4, AppDataController.getInstance().getCurrentUser().getUser_address().getId());
    }

    @Test
    public void updateAddressKeepsProvinceAndCity() {
        MyAddressActivity a = addresses(MOBILE, 2);
        row(a, R.id.lst_address, 0).findViewById(R.id.iv_address_edit).performClick();
        AddAddressActivity edit = next(AddAddressActivity.class);
        type(edit, R.id.edt_address_detail, "浦东新区张江路9号");
        click(edit, R.id.tv_login);
        waitDone(edit);
        // Only the detail was edited, and the saved address keeps the province and city the edit
        // screen was opened with.
        assertEquals("上海市上海市浦东新区张江路9号", address(1).province_name + address(1).city_name + address(1).address_detail);
        assertEquals("浦东新区张江路9号", AppDataController.getInstance().getCurrentUser().getUser_address().getAddress_detail());
    }

    @Test
    public void provinceAndCityPicker() {
        click(addresses("13800000003", 0), R.id.tv_add_address);
        AddAddressActivity add = next(AddAddressActivity.class);
        click(add, R.id.ll_receiver_city);
        pick(4, 1);
        // Four taps on the province wheel and one on the city wheel select the pair checked here.
        assertEquals("广东省-深圳市", text(add, R.id.edt_receiver_city));
    }

    // ---- bank cards ----

    private void addCards(int user, int n) {
        // Cards get ids from 100 upward and numbers ending 10, 11 and so on, so they never clash
        // with the seeded cards.
        for (int i = 0; i < n; i++) {
            State.Bank b = new State.Bank();
            b.id = 100 + i;
            b.user_id = user;
            b.name = "测试银行" + i;
            b.account = "62220000000001" + (10 + i);
            b.mobile = MOBILE;
            server.state().banks.add(b);
        }
    }

    @Test
    public void bankCardsPagedWithAddTile() {
        // The user already has 2 cards; with 10 more the first page holds 10 cards plus the add
        // tile, 11 rows.
        addCards(1, 10);
        BankCardsActivity a = cards(MOBILE, 11);
        assertEquals("招商银行", ((TextView) row(a, R.id.xrecy_view, 0).findViewById(R.id.txt_bank_card)).getText().toString());
        assertEquals("手机号码: 138****0001", ((TextView) row(a, R.id.xrecy_view, 0).findViewById(R.id.txt_phone)).getText().toString());
        loadMore(a, R.id.xrecy_view);
        // The second page brings the other 2 cards: 12 cards and the tile make 13, with the tile
        // last at row 12.
        waitCount(a, R.id.xrecy_view, 13);
        assertEquals(View.VISIBLE, row(a, R.id.xrecy_view, 12).findViewById(R.id.layout_add_view).getVisibility());
        assertEquals(View.GONE, row(a, R.id.xrecy_view, 11).findViewById(R.id.layout_add_view).getVisibility());
    }

    @Test
    public void noCardsShowsEmptyView() {
        BankCardsActivity a = cards(USER2, 0);
        waitFor(() -> a.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.bank_card_addcard), text(a, R.id.btn_top_right));
    }

    @Test
    public void addCard() {
        // 3 rows: the user's 2 cards and the add tile.
        BankCardsActivity a = cards(MOBILE, 3);
        row(a, R.id.xrecy_view, 2).findViewById(R.id.layout_add_view).performClick();
        BindBankActivity bind = next(BindBankActivity.class);
        assertEquals(View.GONE, bind.findViewById(R.id.ll_bank_password).getVisibility());
        type(bind, R.id.edt_bank_name, "建设银行");
        type(bind, R.id.edt_bank_numbe, "6217000000000003");
        type(bind, R.id.edt_bank_cardholder, "王利民");
        click(bind, R.id.tv_bind_bankcard);
        waitDone(bind);
        // 10010 is the request code the card list uses for the bind screen; passing the bind
        // screen's result code makes the list reload, reaching 4 rows.
        shadowOf(a).callOnActivityResult(10010, shadowOf(bind).getResultCode(), null);
        waitCount(a, R.id.xrecy_view, 4);
    }

    @Test
    public void removeCard() {
        BankCardsActivity a = cards(MOBILE, 3);
        row(a, R.id.xrecy_view, 1).findViewById(R.id.txt_remove_card).performClick();
        waitCount(a, R.id.xrecy_view, 2);
        // The card was deleted on the server, not just hidden.
        assertNull(State.find(server.state().banks, 2));
    }

    @Test
    public void setDefaultCard() {
        BankCardsActivity a = cards(MOBILE, 3);
        row(a, R.id.xrecy_view, 1).findViewById(R.id.layout_card_view).performClick();
        confirmDialog(str(R.string.txt_hint_bind_default));
        // The badge moves to the newly default card and leaves the first one.
        waitFor(() -> row(a, R.id.xrecy_view, 1).findViewById(R.id.txt_card_badge).getVisibility() == View.VISIBLE);
        assertEquals(1, State.find(server.state().banks, 2).is_default);
        assertEquals(View.GONE, row(a, R.id.xrecy_view, 0).findViewById(R.id.txt_card_badge).getVisibility());
    }

    @Test
    public void bindCardChecksEachFieldAndSetsPassword() {
        // A user with no cards sees the empty view and its bind button.
        BankCardsActivity a = cards(USER2, 0);
        waitFor(() -> a.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE);
        click(a, R.id.btn_bind_card);
        BindBankActivity bind = next(BindBankActivity.class);
        int b = R.id.tv_bind_bankcard;
        check(bind, b, R.id.edt_bank_name, "建设银行", str(R.string.edt_hint_bank_name));
        check(bind, b, R.id.edt_bank_numbe, "62170003", str(R.string.edt_hint_bank_numbe));
        check(bind, b, R.id.edt_bank_cardholder, "李金", str(R.string.txt_hint_bank_cardholder));
        // Password checks run in order: too short, a character not allowed, then a form the screen
        // accepts; this user has no withdrawal password yet, so the field is shown.
        check(bind, b, R.id.edt_bank_password, "12345", str(R.string.edt_hint_bank_password));
        check(bind, b, R.id.edt_bank_password, "abc_123", str(R.string.txt_edt_hint_mobile_password));
        check(bind, b, R.id.edt_bank_password, "abc123", str(R.string.txt_edt_hint_password));
        click(bind, b);
        // The short card number is turned down on submit with a toast.
        waitToast("银行卡号格式不正确");
        type(bind, R.id.edt_bank_numbe, "6217000000000003");
        click(bind, b);
        waitDone(bind);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding the first card also set the user's withdrawal password on the server.
        assertEquals("abc123", server.state().users.get(1).withdraw_password);
    }

    // ---- wallet and withdrawals ----

    private void addHistories(int n) {
        for (int i = 0; i < n; i++) {
            State.BalanceHistory h = new State.BalanceHistory();
            h.user_id = 1;
            h.fee_type = 1;
            h.amount = "-1.00";
            // Inserted at the front so they come before the seeded history rows.
            server.state().balance_histories.add(0, h);
        }
    }

    @Test
    public void walletBalanceAndPagedHistory() {
        addHistories(10);
        // Besides the 3 seeded rows the 10 added ones fill the first page of 10.
        MyWalletActivity w = wallet(MOBILE, 10);
        assertEquals("1280.50", text(w, R.id.tv_subsidy_balance_diamond));
        assertEquals("全部", text(w, R.id.tv_subsidy));
        assertEquals("消费", ((TextView) row(w, R.id.xrecy_view_subsidy, 0).findViewById(R.id.tv_history_title)).getText().toString());
        loadMore(w, R.id.xrecy_view_subsidy);
        // The second page adds the 3 seeded rows, 13 in all.
        waitCount(w, R.id.xrecy_view_subsidy, 13);
        loadMore(w, R.id.xrecy_view_subsidy);
        settle();
        // A further load finds nothing more, and the count stays 13.
        assertEquals(13, count(w, R.id.xrecy_view_subsidy));
    }

    @Test
    public void feeTypePopup() {
        MyWalletActivity w = wallet(MOBILE, 3);
        type(w, R.id.edt_order_no, "NO");
        click(w, R.id.tv_subsidy);
        ListView list = popup();
        // The popup offers 4 fee types; choosing the last filters the list to 1 row.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        waitCount(w, R.id.xrecy_view_subsidy, 1);
        assertEquals("收益", text(w, R.id.tv_subsidy));
        // Choosing a fee type clears the order-number filter typed before.
        assertEquals("", text(w, R.id.edt_order_no));
    }

    @Test
    public void searchByOrderOrBuyer() {
        MyWalletActivity w = wallet(MOBILE, 3);
        type(w, R.id.edt_order_no, "NO202401010002");
        click(w, R.id.tv_search);
        // Searching by order number leaves the single matching row.
        waitCount(w, R.id.xrecy_view_subsidy, 1);
        assertEquals("-20.00", ((TextView) row(w, R.id.xrecy_view_subsidy, 0).findViewById(R.id.tv_history_amount)).getText().toString());
        click(w, R.id.tv_subsidy);
        // Choosing the first fee type shows all 3 rows again.
        popup().performItemClick(null, 0, 0);
        waitCount(w, R.id.xrecy_view_subsidy, 3);
        type(w, R.id.edt_buyer_account, USER2);
        click(w, R.id.tv_search);
        waitCount(w, R.id.xrecy_view_subsidy, 1);
        type(w, R.id.edt_buyer_account, ""); // an emptied field no longer filters
        click(w, R.id.tv_search);
        waitCount(w, R.id.xrecy_view_subsidy, 3);
    }

    @Test
    public void withdrawNeedsDefaultCard() {
        // USER2 has no default card, so withdrawal shows a toast and opens nothing.
        MyWalletActivity w = wallet(USER2, 0);
        click(w, R.id.tv_withdraw_diamond);
        assertEquals(str(R.string.txt_set_default_bank), toast());
        // MOBILE has a default card, so the same button opens the withdrawal form.
        click(wallet(MOBILE, 3), R.id.tv_withdraw_diamond);
        next(WithdrawApplyActivity.class);
    }

    @Test
    public void withdrawalRecords() {
        click(wallet(MOBILE, 3), R.id.view_top_right);
        WithdrawRecordActivity r = next(WithdrawRecordActivity.class);
        // The seeded record is the only one shown.
        waitCount(r, R.id.xrecy_view_subsidy, 1);
        assertEquals("200.00", text(r, R.id.tv_amount_cash_withdrawals));
        assertEquals("招商银行（尾号0001）", ((TextView) row(r, R.id.xrecy_view_subsidy, 0).findViewById(R.id.tv_history_title)).getText().toString());
    }

    private WithdrawApplyActivity apply() {
        click(wallet(MOBILE, 3), R.id.tv_withdraw_diamond);
        return next(WithdrawApplyActivity.class);
    }

    @Test
    public void applyForWithdrawal() {
        WithdrawApplyActivity w = apply();
        assertEquals("招商银行", text(w, R.id.tv_withdrawal_bank));
        assertEquals("（尾号6225880000000001）", text(w, R.id.tv_end_num));
        int b = R.id.tv_withdrawal_confirm;
        // Amount is checked first, then the password.
        check(w, b, R.id.edt_withdrawal_amount, "100", str(R.string.txt_hint_withdrawal_amount));
        check(w, b, R.id.edt_withdrawal_pwd, "000000", str(R.string.txt_hint_withdrawal_pwd));
        click(w, b);
        // A wrong withdrawal password is turned down by the server with a toast.
        waitToast("提现密码错误");
        type(w, R.id.edt_withdrawal_pwd, PASSWORD);
        click(w, b);
        waitDone(w);
        // The balance falls by the 100 withdrawn, from 1280.50 to 1180.50, and the new withdrawal
        // follows the seeded one.
        assertEquals("1180.50", server.state().users.get(0).balance);
        assertEquals("招商银行", server.state().withdrawals.get(1).bank_name);
    }

    @Test
    public void chooseAnotherCard() {
        WithdrawApplyActivity w = apply();
        type(w, R.id.edt_withdrawal_amount, "5");
        click(w, R.id.ll_select_bank);
        // Opening the card list clears the amount already typed.
        assertEquals("", text(w, R.id.edt_withdrawal_amount));
        BankCardsActivity cards = next(BankCardsActivity.class);
        waitCount(cards, R.id.xrecy_view, 3);
        row(cards, R.id.xrecy_view, 1).findViewById(R.id.layout_card_view).performClick();
        // Opened from the withdrawal form, tapping a card returns it at once with no dialog.
        noConfirm();
        assertTrue(cards.isFinishing());
        Intent result = shadowOf(cards).getResultIntent();
        assertEquals(2, ((BankCardsB) result.getSerializableExtra("param")).getId());
        // 451 is the request code the withdrawal form uses for the card list.
        shadowOf(w).callOnActivityResult(451, Activity.RESULT_OK, result);
        assertEquals("工商银行", text(w, R.id.tv_withdrawal_bank));
        type(w, R.id.edt_withdrawal_amount, "5");
        type(w, R.id.edt_withdrawal_pwd, PASSWORD);
        click(w, R.id.tv_withdrawal_confirm);
        waitDone(w);
        assertEquals("工商银行", server.state().withdrawals.get(1).bank_name);
    }

    @Test
    public void withdrawalHistoryPaged() {
        for (int i = 0; i < 10; i++) {
            State.Withdrawal x = new State.Withdrawal();
            x.user_id = 1;
            x.bank_name = "工商银行";
            x.account = "6222020000000002";
            x.amount = "1.00";
            // With the seeded record there are 11: 10 on the first page and 1 more after loading.
            server.state().withdrawals.add(0, x);
        }
        click(wallet(MOBILE, 3), R.id.view_top_right);
        WithdrawRecordActivity r = next(WithdrawRecordActivity.class);
        waitCount(r, R.id.xrecy_view_subsidy, 10);
        loadMore(r, R.id.xrecy_view_subsidy);
        waitCount(r, R.id.xrecy_view_subsidy, 11);
        assertEquals("招商银行（尾号0001）", ((TextView) row(r, R.id.xrecy_view_subsidy, 0).findViewById(R.id.tv_history_title)).getText().toString());
    }
}
