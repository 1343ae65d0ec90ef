/*
 * Runs AppDataController's data calls against a local API server and checks both the protocol
 * objects handed to each callback and the server-side state they leave in server.state(). Every
 * request goes through call(), which builds the DataCallback, waits until the first answer arrives
 * and checks the error code against an expected refusal reason. Most tests first run signIn so
 * that a session id is set on RuntimeData and sent with later requests. Tests that expect the
 * not-logged-in refusal make that call before signing in. State.find reads server records by id,
 * so each test can see the effect of a call, not just its answer.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.BootStrap;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.*;
import com.app.model.protocol.bean.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;
import stubserver.State;

/** The data layer: AppDataController's calls against the API stand-in, one test per group. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DataTest extends TestSupport {
    // Every test reaches the same singleton; getCurrentUser checks depend on what earlier calls in
    // the same test stored in it.
    private final AppDataController dc = AppDataController.getInstance();

    // Wraps any controller method that takes a DataCallback in a lambda, so call() can create the
    // callback itself and hand it in.
    private interface Call {
        void run(DataCallback cb);
    }

    /**
     * Runs a data call and waits on the main looper for its answer. refusal null: the answer (if
     * any) must carry error 0; else an error with this reason.
     */
    private <T> T call(String refusal, Call call) {
        // A list rather than a plain field, so the anonymous callback can write to it and a null
        // answer still counts as arrived (add(null) makes the list non-empty).
        final List<Object> answer = new ArrayList<Object>();
        call.run(new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                answer.add(obj);
            }
        });
        // Only the first answer is read; any later callbacks on the same instance are ignored.
        waitFor(() -> !answer.isEmpty());
        // The cast accepts null, which the bootstrap test relies on when no answer comes back.
        BaseProtocol p = (BaseProtocol) answer.get(0);
        // With no refusal expected, a null answer passes unchecked; otherwise the error must be 0,
        // and the reason is the failure message so an unexpected refusal shows its text.
        if (p != null && refusal == null) assertEquals(p.getError_reason(), 0, p.getError());
        // When a refusal is expected, p must not be null, or these checks throw
        // NullPointerException.
        if (refusal != null) assertEquals(refusal, p.getError_reason());
        if (refusal != null) assertNotEquals(0, p.getError());
        // Unchecked cast to the caller's declared type; a wrong type fails with ClassCastException
        // at the assignment in the test.
        return (T) p;
    }

    // Fails the test if the login is refused; the sid it stores on RuntimeData is what later
    // requests carry.
    private void signIn(String mobile) {
        call(null, cb -> dc.login(mobile, PASSWORD, cb));
    }

    @Test
    public void logInAndLoadUser() {
        // Before any login, refreshUser is refused, and the refusal is checked both by its reason
        // and by code -3002.
        BaseProtocol none = call("请先登录", cb -> dc.refreshUser(cb));
        assertEquals(-3002, none.getError());
        // A wrong password is refused and leaves no current user behind.
        call("手机号或密码错误", cb -> dc.login(MOBILE, "654321", cb));
        assertNull(dc.getCurrentUser());
        UserSimpleP in = call(null, cb -> dc.login(MOBILE, PASSWORD, cb));
        // Login copies the returned sid into RuntimeData.
        assertEquals(in.getSid(), RuntimeData.getInstance().getSid());
        UserSimpleP u = call(null, cb -> dc.refreshUser(cb));
        // refreshUser stores the very object it hands back, hence assertSame rather than
        // assertEquals.
        assertSame(u, dc.getCurrentUser());
        assertEquals("1280.50", u.getBalance());
        assertEquals(20, u.getMember_level());
        assertEquals("1", u.getStandard_member_num());
        assertEquals("3", u.getSurplus_diamond_member_num());
        assertEquals(1, u.getUser_address().getId());
        assertEquals("6225880000000001", u.getDefault_bank().getAccount());
    }

    @Test
    public void catalogue() {
        signIn(MOBILE);
        CategoryP cats = call(null, cb -> dc.getCategories(cb));
        assertEquals(3, cats.getCategories().size());
        assertEquals(1, cats.getCategories().get(0).getSub_categories().get(1).getParent_id());
        // The second sort entry is "amount", the key used for the price-ordered search below.
        assertEquals("amount", ((SortP) call(null, cb -> dc.getSorts(cb))).getSorts().get(1).getName());
        assertEquals("坚果", ((KeywordP) call(null, cb -> dc.getSearchKeywords(null, cb))).getSearch_keywords().get(0).getKeyword());
        // Seven products by the gold price (level 20), three a page: page 2 of 3 holds 45, 66, 72.
        ProductSearchB s = new ProductSearchB();
        s.setSorting("amount");
        s.setPage(2);
        s.setPer_page(3);
        ProductsSearchP page = call(null, cb -> dc.searchProducts(s, cb));
        assertEquals(2, page.getCurrent_page());
        assertEquals(3, page.getTotal_page());
        // ids keeps list order, so this checks the price ordering as well as which products are on
        // the page.
        assertEquals(Arrays.asList(4, 6, 7), ids(page.getProducts()));
        assertEquals("45.00", page.getProducts().get(0).getMember_amount());
        ProductSearchB k = new ProductSearchB();
        k.setKeyword("洗");
        k.setSorting("sale_num");
        // Only products 5 and 4 match the keyword, and sorting by sale_num puts 5 first.
        assertEquals(Arrays.asList(5, 4), ids(((ProductsSearchP) call(null, cb -> dc.searchProducts(k, cb))).getProducts()));
        ProductB p = ((ProductsDetailP) call(null, cb -> dc.getProductDetail(1, cb))).getProduct();
        assertEquals(70, p.getStock());
        assertEquals("8.00", p.getExpress_amount());
        // Sku ids come back as strings, while product ids are ints.
        assertEquals("102", p.getProduct_sku().get(1).getId());
        assertEquals(2, p.getProduct_sku().get(0).getExpress_companies().size());
        // An unknown product id is refused rather than answered with an empty product.
        call("商品不存在", cb -> dc.getProductDetail(99, cb));
    }

    // Maps products to their ids in the order they were returned.
    private static List<Integer> ids(List<ProductB> products) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ProductB p : products) ids.add(p.getId());
        return ids;
    }

    @Test
    public void cart() {
        signIn(MOBILE);
        ShopCartsP carts = call(null, cb -> dc.getShopCarts(null, cb));
        // Cart line ids are strings; line "1" holds 2 units of sku 101, so 2 x 88 = 176.00.
        assertEquals("1", carts.getProducts().get(1).getId());
        assertEquals("176.00", carts.getProducts().get(1).getTotal_amount());
        // A second fetch gives a separate object for the equality check.
        ShopCartsB checked = ((ShopCartsP) call(null, cb -> dc.getShopCarts(null, cb))).getProducts().get(1);
        checked.setChecked(true); // equal entries, whether checked or not, hash alike
        assertEquals(carts.getProducts().get(1), checked);
        assertEquals(carts.getProducts().get(1).hashCode(), checked.hashCode());
        call(null, cb -> dc.addToCart("2", "201", 3, cb));
        call(null, cb -> dc.addToCart("2", "201", 1, cb));
        assertEquals(4, State.find(server.state().carts, 3).num);
        // updateCartNum sets the count outright, giving 5 rather than 4 + 5.
        call(null, cb -> dc.updateCartNum("3", 5, cb));
        assertEquals(5, State.find(server.state().carts, 3).num);
        call("坚果礼盒 库存不足", cb -> dc.updateCartNum("1", 51, cb));
        assertEquals(2, State.find(server.state().carts, 1).num);
        // 5 x 88 ships free from 5 on; 3 x 32 + 8 express.
        AmountDetailP amount = call(null, cb -> dc.getAmountDetail(0, "[{\"sku_id\":101,\"express_company_id\":1,\"num\":5},"
                + "{\"sku_id\":201,\"express_company_id\":2,\"num\":3}]", cb));
        // 5 x 88 = 440 plus 3 x 32 = 96 gives 536.00; only the 3-piece line pays its 8 express, so
        // the total is 536 + 8 = 544.00.
        assertEquals("536.00", amount.getTotal_member_amount());
        assertEquals("8.00", amount.getTotal_express_amount());
        assertEquals("544.00", amount.getTotal_amount());
        call(null, cb -> dc.submitCartProducts("1,3", cb));
        assertTrue(State.find(server.state().carts, 1).selected && !State.find(server.state().carts, 2).selected);
        call(null, cb -> dc.deleteCartProducts("2", cb));
        assertNull(State.find(server.state().carts, 2));
        assertEquals(2, ((ShopCartsP) call(null, cb -> dc.getShopCarts(null, cb))).getProducts().size());
    }

    @Test
    public void confirmAndCreateOrders() {
        signIn(MOBILE);
        // One sku 101 line of 2 units with express company 1: 2 x 88 + 12 = 188.00.
        ConfirmOderP one = call(null, cb -> dc.confirmProduct("101", 2, "1", cb));
        assertEquals("188.00", one.getTotal_amount());
        assertEquals(1, one.getUser_address().getId());
        OrderCreateP single = call(null, cb -> dc.createOrder("101", 2, "1", 1, cb));
        // Five orders exist before this, so the new one gets id 6; its line stores the unit price
        // 88.00, not the line total.
        assertEquals("6", single.getOrder_id());
        assertEquals("88.00", State.find(server.state().orders, 6).products.get(0).amount);
        // Cart lines 1 (2 x 88 + 12) and 2 (45 + 8).
        call(null, cb -> dc.submitCartProducts("1,2", cb));
        ConfirmOderP cart = call(null, cb -> dc.confirmCart(cb));
        // 188 + (45 + 8) = 241.00, and total_sum counts pieces: 2 + 1 = 3.
        assertEquals("241.00", cart.getTotal_amount());
        assertEquals(3, cart.getTotal_sum());
        // The cart order (id 7) takes both selected lines, and the cart ends up empty.
        call(null, cb -> dc.createCartOrder(1, cb));
        assertEquals(2, State.find(server.state().orders, 7).products.size());
        assertTrue(server.state().carts.isEmpty());
        // Both orders took 2 units of sku 101, so 46 is four below its starting stock.
        assertEquals(46, server.state().sku(101).stock);
        // Package 3 (66 + 8, 72 + 8) to address 2.
        call(null, cb -> dc.getPackageDetail(3, cb));
        call(null, cb -> dc.setPackageAddress(2, cb));
        ConfirmOderP pack = call(null, cb -> dc.confirmPackage(cb));
        // (66 + 8) + (72 + 8) = 154.00.
        assertEquals("154.00", pack.getTotal_amount());
        assertEquals(2, pack.getUser_address().getId());
        call(null, cb -> dc.createPackageOrder(2, cb));
        assertEquals("王小利", State.find(server.state().orders, 8).receiver_name);
        // The first package order clears the selection, so a repeat is refused.
        call("请先选择套餐", cb -> dc.createPackageOrder(2, cb));
    }

    @Test
    public void orders() {
        signIn(MOBILE);
        // order_nav is read as a public field, because the test uses no getter for it.
        List<OrderNavP.OrderNavItem> nav = ((OrderNavP) call(null, cb -> dc.getOrderNav(cb))).order_nav;
        assertEquals(6, nav.size());
        // Six tabs; the fourth holds status 40, the status used below to filter shipped orders.
        assertEquals(40, nav.get(3).getStatus());
        // Status 0 returns all five orders, with order 1 first.
        OrderIndexP all = call(null, cb -> dc.getOrders(0, null, cb));
        assertEquals(5, all.getOrder_products().size());
        assertEquals(1, all.getOrder_products().get(0).getId());
        OrderIndexP shipped = call(null, cb -> dc.getOrders(40, null, cb));
        assertEquals(1, shipped.getOrder_products().size());
        assertEquals("运输中，到达上海转运中心", shipped.getOrder_products().get(0).getShip_info().getText());
        OrderIndexB d = ((OrderSingleDetailsP) call(null, cb -> dc.getOrderDetail(1, cb))).getOrder_product();
        // amount is a double compared with delta 0; pay_amount is the string form and is 8 above
        // it.
        assertEquals(66, d.getAmount(), 0);
        assertEquals("74.00", d.getPay_amount());
        assertEquals(1800, d.getSurplus_at());
        LogisticsInfoP ship = call(null, cb -> dc.getLogisticsInfo(3, cb));
        assertEquals("SF1000000001", ship.getOrder_product().getExpress_no());
        assertEquals("顺丰速运", ship.getOrder_product().getExpress_company_name());
        assertEquals("运输中，到达上海转运中心", ship.getShip_info().get(0).getText());
        // Order 2 is not awaiting payment, so it cannot be cancelled.
        call("只有待付款的订单可以取消", cb -> dc.cancelOrder(2, cb));
        call(null, cb -> dc.cancelOrder(1, cb));
        // Cancelling marks the line with status 10 and changes sku 601's stock, which is checked
        // as 41.
        assertEquals(10, State.find(server.state().orders, 1).products.get(0).status);
        assertEquals(41, server.state().sku(601).stock);
        // Order 3 is the shipped one traced above; confirming receipt moves it to status 50.
        call(null, cb -> dc.confirmReceive(3, cb));
        assertEquals(50, State.find(server.state().orders, 3).products.get(0).status);
        call(null, cb -> dc.deleteOrder(4, cb));
        assertNull(State.find(server.state().orders, 4));
    }

    // Builds an address with a fixed mobile and street detail, and with the city set to the
    // province; id 0 is used for creation.
    private static AddressesInfoB address(int id, String name, String province) {
        AddressesInfoB a = new AddressesInfoB();
        a.setId(id);
        a.setReceiver_name(name);
        a.setMobile("13900000009");
        a.setProvince_name(province);
        a.setCity_name(province);
        a.setAddress_detail("新路9号");
        return a;
    }

    @Test
    public void addresses() {
        signIn(MOBILE);
        AddressesInfoP list = call(null, cb -> dc.getAddresses(cb));
        assertEquals(2, list.getUser_addresses().size());
        assertEquals(1, list.getUser_addresses().get(0).getDefault_status());
        AddressesDetailsP made = call(null, cb -> dc.createAddress(address(0, "新人", "北京市"), cb));
        // New addresses get the next id, 4, and are not made default.
        assertEquals(4, made.getUser_address().getId());
        assertEquals(0, made.getUser_address().getDefault_status());
        // An empty receiver name is refused before anything is stored.
        call("请填写收货人", cb -> dc.createAddress(address(0, "", "北京市"), cb));
        // An update without a province keeps the old one.
        call(null, cb -> dc.updateAddress(address(2, "王二", ""), cb));
        // a2 is fetched before setDefaultAddress and read after it, so State.find returns the live
        // record and not a copy.
        State.Address a2 = State.find(server.state().addresses, 2);
        // The name and detail change, while the province stays because the update sent an empty
        // province.
        assertEquals("王二 江苏省 新路9号", a2.receiver_name + " " + a2.province_name + " " + a2.address_detail);
        call(null, cb -> dc.setDefaultAddress(2, cb));
        assertEquals(1, a2.default_status);
        // Only one address stays default: address 1 is cleared when address 2 is set.
        assertEquals(0, State.find(server.state().addresses, 1).default_status);
    }

    @Test
    public void bankCards() {
        signIn(MOBILE);
        BankCardsP list = call(null, cb -> dc.getBankCards(null, cb));
        assertEquals(2, list.getBanks().size());
        assertEquals(1, list.getBanks().get(0).getIs_default());
        BankCardsCreateP card = new BankCardsCreateP();
        card.setName("建设银行");
        card.setAccount("1234");
        card.setCardholder("王利民");
        card.setWithdraw_password("123456");
        // A four-digit account is refused by the format check; the same card object is then fixed
        // and sent again.
        call("银行卡号格式不正确", cb -> dc.createBankCard(card, cb));
        card.setAccount("6217000000000003");
        call(null, cb -> dc.createBankCard(card, cb));
        // The new card gets id 3.
        assertEquals("建设银行", State.find(server.state().banks, 3).name);
        call(null, cb -> dc.setDefaultBankCard(3, cb));
        assertEquals(0, State.find(server.state().banks, 1).is_default);
        call(null, cb -> dc.deleteBankCard(3, cb));
        assertNull(State.find(server.state().banks, 3));
        // Deleting the default card 3 hands the default back to card 1.
        assertEquals(1, State.find(server.state().banks, 1).is_default);
    }

    @Test
    public void wallet() {
        signIn(MOBILE);
        // The first fee type is the catch-all entry.
        assertEquals("全部", ((FeeTypesP) call(null, cb -> dc.getFeeTypes(cb))).getFee_types().get(0).getText());
        BalanceHistoriesP all = call(null, cb -> dc.getBalanceHistories(null, null, cb));
        assertEquals("-20.00", all.getBalance_change_histories().get(0).getAmount());
        BalanceSearchB income = new BalanceSearchB();
        // Fee type 3 narrows the history to its single +500.00 income.
        income.setFee_type(3);
        BalanceHistoriesP in = call(null, cb -> dc.getBalanceHistories(income, null, cb));
        assertEquals(1, in.getBalance_change_histories().size());
        assertEquals("+500.00", in.getBalance_change_histories().get(0).getAmount());
        // A wrong withdraw password is refused, and the balance is unchanged.
        call("提现密码错误", cb -> dc.applyWithdraw("1", "100.5", "000000", cb));
        call(null, cb -> dc.applyWithdraw("1", "100.5", "123456", cb));
        // 1280.50 - 100.50 = 1180.00, and the withdrawn total goes from 200.00 to 300.50.
        assertEquals("1180.00", server.state().user(1).balance);
        assertEquals("300.50", server.state().user(1).withdrew_amount);
        WithdrawHistoryB w = ((WithdrawHistoriesP) call(null, cb -> dc.getWithdrawHistories(null, null, null, cb)))
                .getWithdraw_histories().get(0);
        // The account shows only the last four digits of card 1's number.
        assertEquals("100.50 0001 审核中", w.getAmount() + " " + w.getAccount() + " " + w.getStatus_text());
        BalanceHistoriesP after = call(null, cb -> dc.getBalanceHistories(null, null, cb));
        // The withdrawal becomes the newest balance change, shown as a negative amount.
        assertEquals("-100.50", after.getBalance_change_histories().get(0).getAmount());
    }

    @Test
    public void messages() {
        // The unread count needs a session, just as refreshUser does.
        BaseProtocol none = call("请先登录", cb -> dc.loadUnreadMessages(0, cb));
        assertEquals(-3002, none.getError());
        signIn(MOBILE);
        UnReadP unread = call(null, cb -> dc.loadUnreadMessages(0, cb));
        assertEquals(3, unread.getUnread_num());
        assertEquals("中秋粮油礼包上线，会员专享价", unread.getLast_message().getContent());
        // Four messages, two a page; a page read is no longer unread.
        SysnotifyChatP first = call(null, cb -> dc.getSysnotifyChats(null, 2, cb));
        assertEquals(2, first.getTotal_page());
        // Page one held two of the three unread messages, so one is left unread.
        assertEquals(1, ((UnReadP) call(null, cb -> dc.loadUnreadMessages(0, cb))).getUnread_num());
        // Passing the previous result fetches the page after it.
        SysnotifyChatP second = call(null, cb -> dc.getSysnotifyChats(first, 2, cb));
        assertEquals(2, second.getCurrent_page());
        assertEquals("欢迎使用示例商城", second.getMessages().get(1).getContent());
        assertEquals(0, ((UnReadP) call(null, cb -> dc.loadUnreadMessages(0, cb))).getUnread_num());
    }

    @Test
    public void merchants() {
        signIn(MOBILE);
        MerchantsP list = call(null, cb -> dc.getMerchants(null, cb));
        assertEquals(3, list.getMerchants().size());
        // The first merchant's login name and its auth text are joined to check both at once.
        assertEquals("dia01 待审核", list.getMerchants().get(0).getLogin_name() + " " + list.getMerchants().get(0).getMerchant_auth_text());
        MerchantTypeP types = call(null, cb -> dc.getMerchantTypes(cb));
        assertEquals("超市", types.getCategories().get(0).getSub_categories().get(1).getName());
        MerchantsB m = new MerchantsB();
        m.setLogin_name("dia02");
        m.setPassword("123456");
        m.setMobile("13800000009");
        m.setMember_level(15);
        m.setMerchant_name("新钻石店");
        m.setLeader_name("钱新");
        m.setProvince_name("广东省");
        m.setCity_mame("广州市");
        m.setBusiness_first_category_id(1);
        m.setBusiness_second_category_id(12);
        // The new merchant is created as user 6 under the signed-in user.
        call(null, cb -> dc.applyMerchant(m, cb));
        State.User made = server.state().user(6);
        assertEquals("1 15 广州市 12", made.parent_id + " " + made.member_level + " " + made.city_name + " " + made.business_second_category_id);
        // surplus is keyed by member level as a string; after the apply, level 15 has 2 left.
        assertEquals(2, (int) server.state().user(1).surplus.get("15"));
        call("商户不存在", cb -> dc.authMember(5, 0, cb));
        // authMember(4, 0) sets register_auth to 2 both in the answer and on the server.
        AuthMemberStateP closed = call(null, cb -> dc.authMember(4, 0, cb));
        assertEquals(2, closed.getAuth_member().getRegister_auth());
        assertEquals(2, server.state().user(4).register_auth);
        MerchantDetailP mine = call(null, cb -> dc.getMerchantDetail(cb));
        assertEquals("利民超市", mine.getMerchant_name());
        // Attachment names come back as image URLs ending in /img/.
        assertTrue(mine.getAttachment_images().get(0).endsWith("/img/license1.png"));
        // An unauthenticated merchant sends its papers: they go to review.
        signIn("13800000003");
        MerchantDetailP papers = new MerchantDetailP();
        papers.setMerchant_name("标准小店");
        papers.setLeader_name("张标");
        papers.setBusiness_entity("个体工商户");
        papers.setCompany_name("标准商贸");
        papers.setCompany_institution_code("91310000MA1K000003");
        papers.setAttachment_images(Arrays.asList("lic3"));
        call(null, cb -> dc.updateMerchant(papers, cb));
        MerchantDetailP sent = call(null, cb -> dc.getMerchantDetail(cb));
        // After the papers are submitted, merchant_auth becomes 3 and the company name is saved.
        assertEquals("3 标准商贸", sent.getMerchant_auth() + " " + sent.getCompany_name());
    }

    @Test
    public void packageMeals() {
        signIn(MOBILE);
        FiltersP filters = call(null, cb -> dc.getFilters(cb));
        assertEquals(Arrays.asList(2, 3), filters.getTypes());
        assertEquals(2, filters.getProduct_package_categories().size());
        PackageMealSearchP s = new PackageMealSearchP();
        s.setType(2);
        s.setPer_page(1);
        PackageMealSearchP found = call(null, cb -> dc.searchPackageMeals(s, cb));
        // One result per page over two type-2 packages gives two pages.
        assertEquals(2, found.getTotal_page());
        // Package 2: 2 x 45 + 2 x 39.
        assertEquals("168.00", found.getProduct_packages().get(0).getAmount());
        // Package 1: 2 x 88 + 12, 3 x 32 + 8, 2 x 24 + 8.
        ConfirmOderP one = call(null, cb -> dc.getPackageDetail(1, cb));
        // 188 + 104 + 56 = 348.00 with express; without express, 176 + 96 + 48 = 320.00.
        assertEquals("348.00", one.getTotal_amount());
        assertEquals("320.00", one.getProduct_package().getAmount());
        // Two packages double the goods but not the express: 2 x 320 + (12 + 8 + 8) = 668.00.
        ConfirmOderP two = call(null, cb -> dc.changePackageNum(2, cb));
        assertEquals(2, two.getNum());
        assertEquals("668.00", two.getTotal_amount());
        // Product 1 by the 8 express instead of the 12 one.
        ConfirmOderP cheaper = call(null, cb -> dc.changePackageExpress(1, 2, cb));
        // 668 - 12 + 8 = 664.00.
        assertEquals("664.00", cheaper.getTotal_amount());
        assertEquals("中通快递", cheaper.getProduct_list().get(0).getExpress_company_name());
        // Product 3 does not offer express company 1, so the change is refused.
        call("该商品不支持此快递", cb -> dc.changePackageExpress(3, 1, cb));
    }

    @Test
    public void inviteQrcode() {
        signIn(MOBILE);
        SimpleResultP qr = call(null, cb -> dc.requestQrcode(cb));
        // The QR image and the title both carry the signed-in user's invite code.
        assertTrue(qr.getQrcode().endsWith("/img/qr_INV001.png"));
        assertTrue(qr.getTitle().contains("INV001"));
        signIn("13800000003");
        // The second account's level is too low for an invite code, so it is refused.
        call("升级为金卡会员后可邀请", cb -> dc.requestQrcode(cb));
    }

    @Test
    public void bootstrap() {
        // No sign-in is needed; the loaded bootstrap is kept on QiRuntimeData.
        BootStrap b = call(null, cb -> dc.getBootStrap(cb));
        assertSame(b, QiRuntimeData.getInstance().getBootStrap());
        assertEquals("示例商城", b.getName());
        // client_url is built on the server's own base URL.
        assertEquals(server.getBaseUrl() + "/m/agreement/register", b.getClient_url());
        // No answer (a server that is gone): null is handed on and the loaded bootstrap stays.
        ApiServer gone = ApiServer.start(0);
        RuntimeData.getInstance().getAppConfig().serverUrl = gone.getBaseUrl();
        gone.stop();
        // call() accepts null because no refusal is expected, and the earlier bootstrap is not
        // overwritten.
        assertNull(call(null, cb -> dc.getBootStrap(cb)));
        assertSame(b, QiRuntimeData.getInstance().getBootStrap());
    }
}
