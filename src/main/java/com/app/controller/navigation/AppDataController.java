/*
 * A lazily created singleton that turns each shop action into a list of name-value pairs and sends
 * it through HTTPCaller. The address comes from RuntimeData.getURL applied to an API path; reads
 * use get and writes use post. Answers always come back through the caller's DataCallback. Login,
 * register, refreshUser, logout and getBootStrap wrap that callback to update shared state first:
 * the cached user, the session id in RuntimeData, or the bootstrap in QiRuntimeData. Only then do
 * they pass the same answer on. Paged lists derive the next page number from the previous answer
 * via pageParams.
 */
package com.app.controller.navigation;

import com.app.controller.DataCallback;
import com.app.model.APIDefineConst;
import com.app.model.BaseConst;
import com.app.model.BootStrap;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.AddressesDetailsP;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.AuthMemberStateP;
import com.app.model.protocol.BalanceHistoriesP;
import com.app.model.protocol.BankCardsCreateP;
import com.app.model.protocol.BankCardsP;
import com.app.model.protocol.BannerP;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.BrandsP;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.CategoryP;
import com.app.model.protocol.ConfirmOderP;
import com.app.model.protocol.FeeTypesP;
import com.app.model.protocol.FiltersP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.KeywordP;
import com.app.model.protocol.LogisticsInfoP;
import com.app.model.protocol.MerchantDetailP;
import com.app.model.protocol.MerchantTypeP;
import com.app.model.protocol.MerchantsP;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.OrderCreateP;
import com.app.model.protocol.OrderIndexP;
import com.app.model.protocol.OrderNavP;
import com.app.model.protocol.OrderSingleDetailsP;
import com.app.model.protocol.PackageMealSearchP;
import com.app.model.protocol.ProductsDetailP;
import com.app.model.protocol.ProductsSearchP;
import com.app.model.protocol.ShopCartsP;
import com.app.model.protocol.SimpleResultP;
import com.app.model.protocol.SortP;
import com.app.model.protocol.SysnotifyChatP;
import com.app.model.protocol.UnReadP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.WithdrawHistoriesP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.BalanceSearchB;
import com.app.model.protocol.bean.MerchantsB;
import com.app.model.protocol.bean.ProductSearchB;
import com.app.model.protocol.bean.RegisterB;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data calls to the shop API (reads GET, writes POST) and the cached current user.
 */
public class AppDataController {
    /**
     * Page size for the paged lists built with pageParams. getSysnotifyChats takes its page size
     * from the caller instead, and searchProducts and searchPackageMeals read theirs from the
     * search object.
     */
    private static final int PER_PAGE = 10;
    /**
     * Null until the first getInstance call creates the shared instance.
     */
    private static AppDataController instance = null;
    /**
     * Written on a successful login, register or refreshUser and cleared on a successful logout.
     * setCurrentUser can also write it directly.
     */
    private UserSimpleP currentUser;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppDataController getInstance() {
        if (instance == null) {
            instance = new AppDataController();
        }
        return instance;
    }

    /**
     * Null before any successful login, register or refreshUser, and again after a successful
     * logout.
     */
    public UserSimpleP getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserSimpleP currentUser) {
        this.currentUser = currentUser;
    }

    // ---- user and session ----

    public void login(String mobile, String password, DataCallback<UserSimpleP> callback) {
        // Only mobile and password are sent. sessionCallback stores the session id and user before
        // the caller's callback runs.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("password", password));
        // The caller sees the answer only after the session state has been updated, so code in its
        // callback can already read getCurrentUser.
        post(UserSimpleP.class, APIDefineConst.API_USER_LOGIN, params, sessionCallback(callback));
    }

    /**
     * Sends the same five registerParams fields as the password calls. A successful answer sets up
     * the session just as login does.
     */
    public void register(RegisterB register, DataCallback<UserSimpleP> callback) {
        post(UserSimpleP.class, APIDefineConst.API_USER_REGISTER, registerParams(register), sessionCallback(callback));
    }

    /**
     * type: register, forget_password, reset_password or reset_withdraw_password.
     */
    public void sendVerifyCode(String mobile, String type, DataCallback<MobileVerifyCodeP> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("type", type));
        // type is sent exactly as given and is not checked against the allowed values here.
        post(MobileVerifyCodeP.class, APIDefineConst.API_APP_GET_MOBILE_VERIFY_CODE, params, callback);
    }

    /**
     * forgetPassword, resetPassword and resetWithdrawPassword all send the full registerParams set
     * and differ only in their path. None of them touches the session or the cached user.
     */
    public void forgetPassword(RegisterB register, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_FORGET_PASSWORD, registerParams(register), callback);
    }

    public void resetPassword(RegisterB register, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_RESET_PASSWORD, registerParams(register), callback);
    }

    public void resetWithdrawPassword(RegisterB register, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_RESET_WITHDRAW_PWD, registerParams(register), callback);
    }

    /**
     * Loads the user and, on success, replaces the cached user.
     */
    public void refreshUser(final DataCallback<UserSimpleP> callback) {
        get(UserSimpleP.class, APIDefineConst.API_USER_INFO, null, new DataCallback<UserSimpleP>() {
            @Override
            public void dataCallback(UserSimpleP user) {
                // The cached user changes only when an answer arrived and isErrorNone. On failure
                // or no answer, the previous user stays cached.
                if (user != null && user.isErrorNone()) {
                    setCurrentUser(user);
                }
                // The caller gets the answer even on failure, possibly null. A null callback is
                // skipped, so refreshUser(null) just refreshes the cache.
                deliver(callback, user);
            }
        });
    }

    /**
     * On success forgets the cached user and the session.
     */
    public void logout(final DataCallback<GeneralResultP> callback) {
        // Sends no parameters.
        post(GeneralResultP.class, APIDefineConst.API_LOG_OUT, null, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                // A failed logout keeps both the cached user and the session id.
                if (result != null && result.isErrorNone()) {
                    setCurrentUser(null);
                    // The session id is blanked rather than set to null.
                    RuntimeData.getInstance().setSid("");
                }
                deliver(callback, result);
            }
        });
    }

    /**
     * Passes no callback, so nothing in this class sees the answer. Its path comes from BaseConst
     * rather than APIDefineConst.
     */
    public void bindCid(String cid, String cidFrom) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("cid", cid));
        params.add(new NameValuePair("cid_from", cidFrom));
        post(GeneralResultP.class, BaseConst.API_BIND_PUSH_CID, params, null);
    }

    /**
     * A plain GET with no parameters to the BaseConst notifies path.
     */
    public void loadGeneralResult(DataCallback<GeneralResultP> callback) {
        get(GeneralResultP.class, BaseConst.API_NOTIFIES, null, callback);
    }

    /**
     * Loads the bootstrap and, on success, keeps it in QiRuntimeData.
     */
    public void getBootStrap(final DataCallback<BootStrap> callback) {
        get(BootStrap.class, APIDefineConst.API_BOOTSTRAP_INDEX, null, new DataCallback<BootStrap>() {
            @Override
            public void dataCallback(BootStrap bootStrap) {
                // The bootstrap is stored only on success, so a failed load leaves whatever
                // QiRuntimeData held before.
                if (bootStrap != null && bootStrap.isErrorNone()) {
                    QiRuntimeData.getInstance().setBootStrap(bootStrap);
                }
                deliver(callback, bootStrap);
            }
        });
    }

    public void requestQrcode(DataCallback<SimpleResultP> callback) {
        get(SimpleResultP.class, APIDefineConst.API_USERS_QRCODE, null, callback);
    }

    // ---- messages ----

    public void loadUnreadMessages(int type, DataCallback<UnReadP> callback) {
        // type is sent as its decimal text, for example 2 becomes "2".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("type", String.valueOf(type)));
        get(UnReadP.class, APIDefineConst.API_MESSAGES_UNREAD_NUM, params, callback);
    }

    /**
     * Unlike the other paged lists, the page size comes from the caller, so a caller can ask for
     * more or fewer than PER_PAGE.
     */
    public void getSysnotifyChats(SysnotifyChatP last, int perPage, DataCallback<SysnotifyChatP> callback) {
        get(SysnotifyChatP.class, APIDefineConst.API_MESSAGES_INDEX, pageParams(last, perPage), callback);
    }

    // ---- orders ----

    public void getOrderNav(DataCallback<OrderNavP> callback) {
        get(OrderNavP.class, APIDefineConst.API_ORDER_PRODUCTS_NAV, null, callback);
    }

    /**
     * For example, with status 2 and last on page 3, this sends page=4, per_page=10, status=2.
     */
    public void getOrders(int status, OrderIndexP last, DataCallback<OrderIndexP> callback) {
        List<NameValuePair> params = pageParams(last, PER_PAGE);
        // Appending works because pageParams returns a fresh mutable list.
        params.add(new NameValuePair("status", String.valueOf(status)));
        get(OrderIndexP.class, APIDefineConst.API_ORDER_PRODUCTS_INDEX, params, callback);
    }

    /**
     * The order id travels under the name "id".
     */
    public void getOrderDetail(int id, DataCallback<OrderSingleDetailsP> callback) {
        get(OrderSingleDetailsP.class, APIDefineConst.API_ORDER_PRODUCTS_DETAIL, idParams("id", id), callback);
    }

    /**
     * Takes the same "id" parameter as getOrderDetail.
     */
    public void getLogisticsInfo(int id, DataCallback<LogisticsInfoP> callback) {
        get(LogisticsInfoP.class, APIDefineConst.API_ORDER_PRODUCTS_SHIPINFO, idParams("id", id), callback);
    }

    /**
     * This one call names the parameter "order_id"; confirmReceive and deleteOrder use "id".
     */
    public void cancelOrder(int orderId, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_ORDER_PRODUCTS_CANCEL, idParams("order_id", orderId), callback);
    }

    public void confirmReceive(int id, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_ORDER_PRODUCTS_FINISH, idParams("id", id), callback);
    }

    public void deleteOrder(int id, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_ORDER_PRODUCTS_DELETE, idParams("id", id), callback);
    }

    // ---- addresses ----

    public void getAddresses(DataCallback<AddressesInfoP> callback) {
        get(AddressesInfoP.class, APIDefineConst.API_USER_ADDRESSES, null, callback);
    }

    /**
     * Makes the address the default one; the answer carries it.
     */
    public void setDefaultAddress(int id, DataCallback<AddressesDetailsP> callback) {
        // A write, so it goes through post even though it answers with address details.
        post(AddressesDetailsP.class, APIDefineConst.API_ADDRESSES_SET_DEFAULT, idParams("id", id), callback);
    }

    /**
     * Sets the address of the product package being ordered.
     */
    public void setPackageAddress(int userAddressId, DataCallback<GeneralResultP> callback) {
        // Sends only user_address_id; no package id accompanies it.
        post(GeneralResultP.class, APIDefineConst.API_PRODUCTS_PACKAGES_SET_ADDRESS,
                idParams("user_address_id", userAddressId), callback);
    }

    /**
     * Sends the five addressParams fields and no id.
     */
    public void createAddress(AddressesInfoB address, DataCallback<AddressesDetailsP> callback) {
        post(AddressesDetailsP.class, APIDefineConst.API_CREATE_ADDRESSES, addressParams(address), callback);
    }

    public void updateAddress(AddressesInfoB address, DataCallback<AddressesDetailsP> callback) {
        // The id is appended after the five shared fields. It is the only difference from
        // createAddress apart from the path.
        List<NameValuePair> params = addressParams(address);
        params.add(new NameValuePair("id", String.valueOf(address.getId())));
        post(AddressesDetailsP.class, APIDefineConst.API_UPDATE_ADDRESSES, params, callback);
    }

    // ---- bank cards, balance and withdrawals ----

    public void getBankCards(BankCardsP last, DataCallback<BankCardsP> callback) {
        get(BankCardsP.class, APIDefineConst.API_BANKS_INDEX, pageParams(last, PER_PAGE), callback);
    }

    /**
     * The four string fields are sent as given, with no check for null or empty values.
     */
    public void createBankCard(BankCardsCreateP card, DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("name", card.getName()));
        params.add(new NameValuePair("account", card.getAccount()));
        params.add(new NameValuePair("cardholder", card.getCardholder()));
        params.add(new NameValuePair("withdraw_password", card.getWithdraw_password()));
        post(GeneralResultP.class, APIDefineConst.API_BANKS_CREATE, params, callback);
    }

    /**
     * Sends the card id as "id".
     */
    public void deleteBankCard(int id, DataCallback<GeneralResultP> callback) {
        post(GeneralResultP.class, APIDefineConst.API_BANKS_DELETE, idParams("id", id), callback);
    }

    public void setDefaultBankCard(int id, DataCallback<GeneralResultP> callback) {
        // The default-card path is API_SET_DEFAULT, not a banks-prefixed constant like the other
        // card calls.
        post(GeneralResultP.class, APIDefineConst.API_SET_DEFAULT, idParams("id", id), callback);
    }

    /**
     * Applies for a withdrawal of amount to the bank card bankId.
     */
    public void applyWithdraw(String bankId, String amount, String withdrawPassword, DataCallback<GeneralResultP> callback) {
        // bankId and amount are strings sent untouched. No number format or range is checked here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("bank_id", bankId));
        params.add(new NameValuePair("amount", amount));
        params.add(new NameValuePair("withdraw_password", withdrawPassword));
        post(GeneralResultP.class, APIDefineConst.API_USERS_APPLY_WITHDRAW, params, callback);
    }

    /**
     * A plain GET with no parameters.
     */
    public void getFeeTypes(DataCallback<FeeTypesP> callback) {
        get(FeeTypesP.class, APIDefineConst.API_USERS_FEE_TYPES, null, callback);
    }

    /**
     * Empty filters of search are not sent.
     */
    public void getBalanceHistories(BalanceSearchB search, BalanceHistoriesP last, DataCallback<BalanceHistoriesP> callback) {
        // With a null search, only page and per_page are sent.
        List<NameValuePair> params = pageParams(last, PER_PAGE);
        if (search != null) {
            // An empty order id or mobile is dropped rather than sent empty.
            addIfSet(params, "order_id", search.getOrder_id());
            addIfSet(params, "mobile", search.getMobile());
            // fee_type is always sent when a search exists, 0 included, because it is an int. It
            // is not filtered by addIfSet.
            params.add(new NameValuePair("fee_type", String.valueOf(search.getFee_type())));
        }
        get(BalanceHistoriesP.class, APIDefineConst.API_USERS_BALANCE_HISTORIES, params, callback);
    }

    public void getWithdrawHistories(String startTime, String endTime, WithdrawHistoriesP last,
                                     DataCallback<WithdrawHistoriesP> callback) {
        // Either end of the time range may be null or empty and is then simply left out. For
        // example, only start_time may be sent.
        List<NameValuePair> params = pageParams(last, PER_PAGE);
        addIfSet(params, "start_time", startTime);
        addIfSet(params, "end_time", endTime);
        get(WithdrawHistoriesP.class, APIDefineConst.API_USERS_WITHDRAW_HISTORIES, params, callback);
    }

    // ---- merchants ----

    public void getMerchantTypes(DataCallback<MerchantTypeP> callback) {
        get(MerchantTypeP.class, APIDefineConst.API_MERCHANT_CATEGORIES, null, callback);
    }

    /**
     * All fourteen fields are always added. The string ones go in as given even when null or
     * empty, and the numbers are converted with String.valueOf.
     */
    public void applyMerchant(MerchantsB merchant, DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("login_name", merchant.getLogin_name()));
        params.add(new NameValuePair("password", merchant.getPassword()));
        params.add(new NameValuePair("mobile", merchant.getMobile()));
        params.add(new NameValuePair("member_level", String.valueOf(merchant.getMember_level())));
        params.add(new NameValuePair("merchant_name", merchant.getMerchant_name()));
        params.add(new NameValuePair("leader_name", merchant.getLeader_name()));
        params.add(new NameValuePair("average_consume", String.valueOf(merchant.getAverage_consume())));
        params.add(new NameValuePair("province_name", merchant.getProvince_name()));
        params.add(new NameValuePair("city_name", merchant.getCity_name()));
        params.add(new NameValuePair("address_detail", merchant.getAddress_detail()));
        params.add(new NameValuePair("business_first_category_id", String.valueOf(merchant.getBusiness_first_category_id())));
        params.add(new NameValuePair("business_second_category_id", String.valueOf(merchant.getBusiness_second_category_id())));
        params.add(new NameValuePair("business_time_start", merchant.getBusiness_time_start()));
        params.add(new NameValuePair("business_time_end", merchant.getBusiness_time_end()));
        post(GeneralResultP.class, APIDefineConst.API_USERS_CREATE_MEMBER, params, callback);
    }

    /**
     * Paged with PER_PAGE like the other lists.
     */
    public void getMerchants(MerchantsP last, DataCallback<MerchantsP> callback) {
        get(MerchantsP.class, APIDefineConst.API_USERS_MERCHANTS, pageParams(last, PER_PAGE), callback);
    }

    /**
     * registerAuth: 1 opens the merchant's admin authority, 0 closes it.
     */
    public void authMember(int id, int registerAuth, DataCallback<AuthMemberStateP> callback) {
        // The id goes first, then register_auth as its decimal text.
        List<NameValuePair> params = idParams("id", id);
        params.add(new NameValuePair("register_auth", String.valueOf(registerAuth)));
        post(AuthMemberStateP.class, APIDefineConst.API_USERS_AUTH_MEMBER, params, callback);
    }

    /**
     * A plain GET with no parameters.
     */
    public void getMerchantDetail(DataCallback<MerchantDetailP> callback) {
        get(MerchantDetailP.class, APIDefineConst.API_APP_MERCHANT_DETAIL, null, callback);
    }

    /**
     * A local first attachment (a path or a file:// address) is uploaded as the file
     * attachment_images; any other is sent as text.
     */
    public void updateMerchant(MerchantDetailP detail, DataCallback<GeneralResultP> callback) {
        // The five text fields are always sent, whatever the attachment turns out to be.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("merchant_name", detail.getMerchant_name()));
        params.add(new NameValuePair("leader_name", detail.getLeader_name()));
        params.add(new NameValuePair("business_entity", detail.getBusiness_entity()));
        params.add(new NameValuePair("company_name", detail.getCompany_name()));
        params.add(new NameValuePair("company_institution_code", detail.getCompany_institution_code()));
        // Only the first attachment is used. A null or empty list leaves image null.
        String image = detail.getAttachment_images() == null || detail.getAttachment_images().isEmpty()
                ? null : detail.getAttachment_images().get(0);
        if (image != null && image.startsWith("file://")) {
            image = image.substring("file://".length());
        }
        // The URL is resolved here because this method calls HTTPCaller directly so it can choose
        // between postFile and post.
        String url = RuntimeData.getInstance().getURL(APIDefineConst.API_APP_UPDATE_MERCHANT);
        // An absolute path is uploaded as a file under the field attachment_images, sent along
        // with the text fields.
        if (image != null && image.startsWith("/")) {
            HTTPCaller.getInstance().postFile(GeneralResultP.class, url, params, "attachment_images", image, callback);
        } else {
            // A remote address or relative text is sent as a plain field. A null image adds no
            // attachment field at all.
            addIfSet(params, "attachment_images", image);
            HTTPCaller.getInstance().post(GeneralResultP.class, url, params, callback);
        }
    }

    // ---- catalogue ----

    public void getBanners(DataCallback<BannerP> callback) {
        get(BannerP.class, APIDefineConst.API_BANNERS_INDEX, null, callback);
    }

    /**
     * Paged with PER_PAGE.
     */
    public void getBrands(BrandsP last, DataCallback<BrandsP> callback) {
        get(BrandsP.class, APIDefineConst.API_BRANDS_INDEX, pageParams(last, PER_PAGE), callback);
    }

    public void getCategories(DataCallback<CategoryP> callback) {
        get(CategoryP.class, APIDefineConst.API_CATEGORIES_INDEX, null, callback);
    }

    /**
     * Paged with PER_PAGE.
     */
    public void getCategoryProducts(CategoriesP last, DataCallback<CategoriesP> callback) {
        get(CategoriesP.class, APIDefineConst.API_CATEGORIES_INDEX_PRODUCT, pageParams(last, PER_PAGE), callback);
    }

    public void getSorts(DataCallback<SortP> callback) {
        get(SortP.class, APIDefineConst.API_PRODUCTS_SORTS, null, callback);
    }

    /**
     * 0 and empty values mean no filter.
     */
    public void searchProducts(ProductSearchB search, DataCallback<ProductsSearchP> callback) {
        // All nine fields are always sent, zeros included. Paging comes from the search object
        // itself rather than from pageParams.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // keyword and sorting go in as given, even when null.
        params.add(new NameValuePair("keyword", search.getKeyword()));
        params.add(new NameValuePair("first_cid", String.valueOf(search.getFirst_cid())));
        params.add(new NameValuePair("second_cid", String.valueOf(search.getSecond_cid())));
        params.add(new NameValuePair("brand_id", String.valueOf(search.getBrand_id())));
        params.add(new NameValuePair("discount_level", String.valueOf(search.getDiscount_level())));
        params.add(new NameValuePair("sorting", search.getSorting()));
        params.add(new NameValuePair("sort_type", String.valueOf(search.getSort_type())));
        params.add(new NameValuePair("page", String.valueOf(search.getPage())));
        params.add(new NameValuePair("per_page", String.valueOf(search.getPer_page())));
        get(ProductsSearchP.class, APIDefineConst.API_PRODUCTS_SEARCH, params, callback);
    }

    /**
     * Paged with PER_PAGE.
     */
    public void getSearchKeywords(KeywordP last, DataCallback<KeywordP> callback) {
        get(KeywordP.class, APIDefineConst.API_SEARCH_KEYWORDS_INDEX, pageParams(last, PER_PAGE), callback);
    }

    /**
     * The product id travels as "id".
     */
    public void getProductDetail(int id, DataCallback<ProductsDetailP> callback) {
        get(ProductsDetailP.class, APIDefineConst.API_PRODUCTS_DETAIL, idParams("id", id), callback);
    }

    /**
     * skuCollects: JSON array of {sku_id, express_company_id, num}; userAddressId 0 is the default
     * address.
     */
    public void getAmountDetail(int userAddressId, String skuCollects, DataCallback<AmountDetailP> callback) {
        // user_address_id goes first, and 0 is sent as "0".
        List<NameValuePair> params = idParams("user_address_id", userAddressId);
        // skuCollects is passed through as ready-made text; it is not built or checked here.
        params.add(new NameValuePair("sku_collects", skuCollects));
        get(AmountDetailP.class, APIDefineConst.API_PRODUCTS_AMOUNT_DETAIL, params, callback);
    }

    // ---- product packages ----

    public void getFilters(DataCallback<FiltersP> callback) {
        get(FiltersP.class, APIDefineConst.API_PRODUCT_PACKAGES_FILTERS, null, callback);
    }

    /**
     * The same type serves as request and answer, so a caller can reuse the last answer's fields
     * for the next search.
     */
    public void searchPackageMeals(PackageMealSearchP search, DataCallback<PackageMealSearchP> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("page", String.valueOf(search.getPage())));
        params.add(new NameValuePair("per_page", String.valueOf(search.getPer_page())));
        params.add(new NameValuePair("type", String.valueOf(search.getType())));
        // All four values are always sent, zeros included.
        params.add(new NameValuePair("product_package_category_id", String.valueOf(search.getProduct_package_category_id())));
        get(PackageMealSearchP.class, APIDefineConst.API_PRODUCT_PACKAGE_INDEX, params, callback);
    }

    /**
     * Opens the package id for ordering; the answer carries product_package, num and
     * total_amount.
     */
    public void getPackageDetail(int id, DataCallback<ConfirmOderP> callback) {
        get(ConfirmOderP.class, APIDefineConst.API_PRODUCTS_PACKAGES_DETAIL, idParams("id", id), callback);
    }

    /**
     * Changes the number of packages ordered.
     */
    public void changePackageNum(int num, DataCallback<ConfirmOderP> callback) {
        // idParams is used only to build the single num pair. No package id is sent.
        post(ConfirmOderP.class, APIDefineConst.API_PRODUCTS_PACKAGES_CHANGE_NUM, idParams("num", num), callback);
    }

    /**
     * Changes the express company of the package's product line id.
     */
    public void changePackageExpress(int id, int expressCompanyId, DataCallback<ConfirmOderP> callback) {
        // The line id goes first, then express_company_id as decimal text.
        List<NameValuePair> params = idParams("id", id);
        params.add(new NameValuePair("express_company_id", String.valueOf(expressCompanyId)));
        post(ConfirmOderP.class, APIDefineConst.API_PRODUCTS_PACKAGES_EDIT_EXPRESS, params, callback);
    }

    // ---- cart ----

    public void addToCart(String expressCompanyId, String skuId, int num, DataCallback<GeneralResultP> callback) {
        // The company and SKU ids are strings sent untouched; only num is converted.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("express_company_id", expressCompanyId));
        params.add(new NameValuePair("sku_id", skuId));
        params.add(new NameValuePair("num", String.valueOf(num)));
        post(GeneralResultP.class, APIDefineConst.API_SHOP_CARTS_ADD, params, callback);
    }

    /**
     * Asks for page 1 when last is null or has no products (a refresh), else the next page.
     */
    public void getShopCarts(ShopCartsP last, DataCallback<ShopCartsP> callback) {
        get(ShopCartsP.class, APIDefineConst.API_SHOP_CARTS_DETAIL,
                pageParams(last == null || last.getProducts() == null ? null : last, PER_PAGE), callback);
    }

    /**
     * The cart item id is a string here, unlike the int ids elsewhere.
     */
    public void updateCartNum(String id, int num, DataCallback<GeneralResultP> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("num", String.valueOf(num)));
        post(GeneralResultP.class, APIDefineConst.API_SHOP_CARTS_CHANGE_NUM, params, callback);
    }

    /**
     * ids: cart item ids joined with commas.
     */
    public void deleteCartProducts(String ids, DataCallback<GeneralResultP> callback) {
        // The ids string is sent as given; splitting or checking the commas is left to whoever
        // receives it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("ids", ids));
        post(GeneralResultP.class, APIDefineConst.API_SHOP_CARTS_DEL, params, callback);
    }

    /**
     * Selects the cart items ids (joined with commas) for the next cart order.
     */
    public void submitCartProducts(String ids, DataCallback<GeneralResultP> callback) {
        // Same single ids parameter as deleteCartProducts, sent to the select path instead.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("ids", ids));
        post(GeneralResultP.class, APIDefineConst.API_SHOP_CARTS_SELECT, params, callback);
    }

    // ---- order confirmation and creation ----

    public void confirmCart(DataCallback<ConfirmOderP> callback) {
        get(ConfirmOderP.class, APIDefineConst.API_SHOP_CARTS_CONFIRM, null, callback);
    }

    /**
     * A plain GET with no parameters, like confirmCart.
     */
    public void confirmPackage(DataCallback<ConfirmOderP> callback) {
        get(ConfirmOderP.class, APIDefineConst.API_PRODUCT_PACKAGES_CONFIRM, null, callback);
    }

    /**
     * Uses the same three productParams fields as createOrder, so confirming and creating a single
     * product send matching values.
     */
    public void confirmProduct(String skuId, int num, String expressCompanyId, DataCallback<ConfirmOderP> callback) {
        get(ConfirmOderP.class, APIDefineConst.API_PRODUCT_CONFIRM, productParams(skuId, num, expressCompanyId), callback);
    }

    /**
     * Carries only user_address_id; no cart item ids are sent with the order.
     */
    public void createCartOrder(int userAddressId, DataCallback<OrderCreateP> callback) {
        post(OrderCreateP.class, APIDefineConst.API_ORDERS_CART_ORDER_CREATE, idParams("user_address_id", userAddressId), callback);
    }

    /**
     * Same single user_address_id parameter as createCartOrder, on the package path.
     */
    public void createPackageOrder(int userAddressId, DataCallback<OrderCreateP> callback) {
        post(OrderCreateP.class, APIDefineConst.API_ORDERS_PACKAGE_ORDER_CREATE, idParams("user_address_id", userAddressId), callback);
    }

    /**
     * The three productParams fields are sent first, then user_address_id.
     */
    public void createOrder(String skuId, int num, String expressCompanyId, int userAddressId, DataCallback<OrderCreateP> callback) {
        List<NameValuePair> params = productParams(skuId, num, expressCompanyId);
        params.add(new NameValuePair("user_address_id", String.valueOf(userAddressId)));
        post(OrderCreateP.class, APIDefineConst.API_ORDERS_CREATE, params, callback);
    }

    // ---- helpers ----

    private <T> void get(Class<T> clazz, String path, List<NameValuePair> params, DataCallback<T> callback) {
        // The path is turned into a full URL on every call, so any change RuntimeData makes to it
        // applies from the next request on.
        HTTPCaller.getInstance().get(clazz, RuntimeData.getInstance().getURL(path), params, callback);
    }

    private <T> void post(Class<T> clazz, String path, List<NameValuePair> params, DataCallback<T> callback) {
        // Same as get, but sent with HTTPCaller's post.
        HTTPCaller.getInstance().post(clazz, RuntimeData.getInstance().getURL(path), params, callback);
    }

    /**
     * A null callback is skipped, so the wrapped callbacks may be built around a null caller
     * callback.
     */
    private static <T> void deliver(DataCallback<T> callback, T result) {
        if (callback != null) {
            callback.dataCallback(result);
        }
    }

    /**
     * On success keeps the session id and the user, then hands the answer on.
     */
    private DataCallback<UserSimpleP> sessionCallback(final DataCallback<UserSimpleP> callback) {
        // Shared by login and register so both update the session the same way.
        return new DataCallback<UserSimpleP>() {
            @Override
            public void dataCallback(UserSimpleP user) {
                // On failure neither the session id nor the cached user changes.
                if (user != null && user.isErrorNone()) {
                    // The session id is stored before the user, and both are in place before
                    // deliver runs.
                    RuntimeData.getInstance().setSid(user.getSid());
                    setCurrentUser(user);
                }
                deliver(callback, user);
            }
        };
    }

    /**
     * page is 1 without a previous page, else the page after it.
     */
    private static List<NameValuePair> pageParams(BaseProtocol last, int perPage) {
        // A fresh mutable list each time, so callers such as getOrders can append to it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // For example, a null last gives page 1, and a last on page 3 gives page 4. The answer's
        // current page decides the next page.
        params.add(new NameValuePair("page", String.valueOf(last == null ? 1 : last.getCurrent_page() + 1)));
        params.add(new NameValuePair("per_page", String.valueOf(perPage)));
        return params;
    }

    /**
     * Returns a mutable list holding one pair, so callers such as authMember can append more.
     */
    private static List<NameValuePair> idParams(String name, int value) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair(name, String.valueOf(value)));
        return params;
    }

    private static void addIfSet(List<NameValuePair> params, String name, String value) {
        // Skips null and zero-length values. A value of only spaces is still sent.
        if (value != null && value.length() > 0) {
            params.add(new NameValuePair(name, value));
        }
    }

    private static List<NameValuePair> registerParams(RegisterB register) {
        // All five fields are added every time, whichever call uses them, and null fields go in as
        // given.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("mobile", register.getMobile()));
        params.add(new NameValuePair("auth_code", register.getAuth_code()));
        params.add(new NameValuePair("password", register.getPassword()));
        params.add(new NameValuePair("verify_password", register.getVerify_password()));
        params.add(new NameValuePair("sms_token", register.getSms_token()));
        return params;
    }

    private static List<NameValuePair> addressParams(AddressesInfoB address) {
        // Contains no id; updateAddress appends one itself.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("receiver_name", address.getReceiver_name()));
        params.add(new NameValuePair("mobile", address.getMobile()));
        params.add(new NameValuePair("province_name", address.getProvince_name()));
        params.add(new NameValuePair("city_name", address.getCity_name()));
        params.add(new NameValuePair("address_detail", address.getAddress_detail()));
        return params;
    }

    private static List<NameValuePair> productParams(String skuId, int num, String expressCompanyId) {
        // Shared by confirmProduct and createOrder, always in the order sku_id, num,
        // express_company_id.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("sku_id", skuId));
        params.add(new NameValuePair("num", String.valueOf(num)));
        params.add(new NameValuePair("express_company_id", expressCompanyId));
        return params;
    }
}
