package com.app.controller.navigation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.activity.WebActivity;
import com.app.alipay.AliPay;
import com.app.bridge.BridgeCallback;
import com.app.controller.DataCallback;
import com.app.model.APIDefineConst;
import com.app.model.BaseConst;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.msg.MessageManager;
import com.app.param.CategoryParam;
import com.app.param.FilterParam;
import com.app.qizhuli.activity.MyOrderActivity;
import com.app.qizhuli.activity.OrderDetailsActivity;
import com.app.qizhuli.login.LoginActivity;
import com.app.util.DeviceInfoUtil;
import com.app.util.LogUtil;
import com.app.wxpay.WxPay;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类抽象出了和APP相关的回调方法。
 */
public class RouteController extends BaseFunctionRouter {

    /**
     * Monitor for the registered check in registerComponent.
     */
    private String lock = "";

    /**
     * Set once registerComponent has run, so later calls return at once.
     */
    private boolean registered = false;

    public void onUserLoaded(UserSimpleP user) {


    }

    @Override
    public void initApiVersion() {
        // Writes the API version from BaseConst into the shared AppConfig before the message
        // manager is initialised.
        this.getAppController().getAppConfig().api_version = BaseConst.API_VERSION;
        MessageManager.getInstance().init();
    }

    /**
     * 打开登录的方法。
     */
    public void openLogin() {
        getAppController().openPage(LoginActivity.class, null);
    }

    /**
     * 跳转到商家入驻页面
     */
    public void openMerchantAuthPage() {
        // Uses the AppController in com.app.controller, not the one in this package.
        com.app.controller.AppController.getInstance().startAuth();
    }

    /**
     * 打开用户资料页
     */
    public void openProfile() {

    }

    public void openMerchantAuth() {

    }

    /**
     * 个人账户页
     */
    public void openHome() {

    }

    /**
     * 购物车
     */
    public void openCart() {

    }

    /**
     * 打开品牌
     */
    public void openBrand(int brandId) {

    }

    /**
     * 地址列表页
     */
    public void openAddressList() {

    }

    /**
     * 打开地址详情
     */
    public void openAddress(int aid) {

    }

    /**
     * 按状态打开订单商品列表
     */
    public void openOrderProducts(FilterParam param) {
        // The FilterParam reaches MyOrderActivity as its Form extra, which openOrderProducts
        // relies on for the status filter.
        getAppController().openPage(MyOrderActivity.class, param);
    }


    /**
     * 绑定推送id到服务端
     */
    @Override
    public void bindPushCid() {
        // Sends the push id and its source, both read from RuntimeData, through AppDataController.
        AppDataController.getInstance().bindCid(RuntimeData.getInstance().getCid(), RuntimeData.getInstance().getCidFrom());
    }

    @Override
    public void onNavigate(String url) {

    }

    @Override
    public void openWebPage(String url, boolean without_cookies) {

        this.startWebActivity(WebActivity.class, url, true);
    }

    @Override
    public void onThirdLogin(ThirdLogin thirdLogin, String url, BridgeCallback callback) {
    }

    @Override
    public boolean openExternalUrl(String url) {
        boolean flag = false;
        if (url != null && url.equals("weixin://")) {
            Intent intent = new Intent();
            // Starts the launcher activity of the named package in a new task, which is needed
            // because the application context is not an activity.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            try {
                RuntimeData.getInstance().getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When that package is not installed, a short toast is shown instead; either way
                // flag becomes true and the base class is skipped.
                Toast.makeText(RuntimeData.getInstance().getContext(), "未检测到微信", Toast.LENGTH_SHORT).show();
            }
            flag = true;
        }
        return flag ? flag : super.openExternalUrl(url);
    }

    /**
     * 登录成功的回调函数。
     */
    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onBack() {
    }

    /**
     * 登出成功的回调函数。
     */
    @Override
    public void onLogout() {
    }

    /**
     * 当前网页标题的回调函数。
     */
    @Override
    public void onPageTitle(final String pageTitle) {
    }

    /**
     * Form提交成功后的回调函数。
     */
    @Override
    public void onFormSubmitted(final Form form) {
    }

    /**
     * 拨打电话时的回调函数。
     */
    @Override
    public void onCallPhone(final String telephone) {
    }

    /**
     * 分享内容时的回调函数。
     */
    @Override
    public void shareContent(final ShareB share) {
    }

    /**
     * 查看订单页
     */
    public void onOrder(String id) {

    }

    public void openSubmit(int share) {

    }

    public void openRefund(int id) {

    }

    /**
     * 打开订单详情
     */
    public void openOrderDetail(FilterParam param) {
        getAppController().openPage(OrderDetailsActivity.class, param);

    }

    public void openCategoryProducts(CategoryParam param) {
        com.app.controller.AppController.getInstance().openCategory(param);

    }

    public void openSearch(CategoryParam param) {

    }

    public void openSettings() {

    }

    @Override
    public void openFeedback() {

    }

    public void openProductList(FilterParam param) {
        com.app.controller.AppController.getInstance().openProductList(param);

    }

    public void openFavorites() {

    }

    public void openCoupon(int cid) {

    }

    public void openOrders() {

    }

    public void openMessages() {

    }

    public void openAbout() {

    }

    public void onAddressSelected(AddressesInfoB addressesInfo) {

    }

    public void openPayments(String order_id) {

        // The order id is appended to API_PAY with no separator or encoding, e.g. order id 123
        // gives API_PAY followed by 123, and the result opens as a web URL through the function
        // router.
        String url = APIDefineConst.API_PAY + order_id;
        getAppController().getAppFunctionRouter().openWebUrl(url);
    }

    public void  openProductDetail(int id){
        com.app.controller.AppController.getInstance().openProductDetail(id);

    }

    @Override
    public void registerComponent() {
        // Returns early once registered; otherwise the flag is set so that later calls return at
        // once.
        synchronized (lock) {
            if (registered) {
                return;
            }
            registered = false;
        }
        try {
            registered = true;
        } catch (Exception e) {
            LogUtil.d("XX", "registerComponent:" + e.toString());
        }
    }

    @Override
    public void openAppUrl(String url, String title, BridgeCallback callback) {
        super.openAppUrl(url, title, callback);
        handleAppLink(url);
    }

    /**
     * 拦截 app:// 链接并跳转到对应页面
     */
    @Override
    public boolean handleAppLink(String url) {
        Uri uri = Uri.parse(url);

        if (url.startsWith("app://home") || url.startsWith("app://shop_cart") || url.startsWith("app://space")) {
            Intent intent = new Intent();
            intent.setAction("action.app.current.tab");

            FilterParam param = new FilterParam();
            if (url.startsWith("app://home")) {
                param.setCurrentTab(0);
            } else if (url.startsWith("app://shop_cart")) {
                param.setCurrentTab(2);
            } else {
                param.setCurrentTab(3);
            }
            getAppController().sendLocalBroadcast(intent, param);
        } else if (url.startsWith("app://products/detail?id=")) {
            // A missing, empty or non-numeric id opens nothing, as in the order branches below.
            try {
                if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                    /** * app://products/detail?id=1111 商品详情 **/
                    openProductDetail(Integer.parseInt(uri.getQueryParameter("id")));
                }
            } catch (NumberFormatException e) {
            }
        } else if (url.startsWith("app://products/search?type")) {
            String type = uri.getQueryParameter("type");
            String keyword = uri.getQueryParameter("keyword");
            String brand_id = uri.getQueryParameter("brand_id");
            String first_cid = uri.getQueryParameter("first_cid");
            String second_cid = uri.getQueryParameter("second_cid");
            String title = uri.getQueryParameter("title");
            FilterParam param = new FilterParam();
            // Only "brand" and "category" open a page; any other type does nothing. Numeric ids
            // are parsed only when they are non-empty, and a non-numeric one opens nothing.
            try {
                if (type.equals("brand")) {
                    if (!TextUtils.isEmpty(brand_id)) {
                        param.setBrandId(Integer.parseInt(brand_id));
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        param.setKeyword(keyword);
                    }
                    //品牌 搜索
                    openProductList(param);
                } else if (type.equals("category")) {
                    CategoryParam categoryFilter = new CategoryParam();
                    if (!TextUtils.isEmpty(first_cid)) {
                        categoryFilter.setFirstCid(Integer.parseInt(first_cid));
                    }
                    if (!TextUtils.isEmpty(second_cid)) {
                        categoryFilter.setSecondCid(Integer.parseInt(second_cid));
                    }
                    if (!TextUtils.isEmpty(title)) {
                        categoryFilter.setTitle(title);
                    }
                    //分类 搜索
                    openCategoryProducts(categoryFilter);
                }
            } catch (NumberFormatException e) {
            }
        } else if (url.startsWith("app://users/login")) {
            openLogin();
        } else if (url.startsWith("app://users/merchant_auth")) {
            openMerchantAuthPage();
        } else if (url.startsWith("app://order_products/index")) {
            // 按状态打开订单列表
            try {
                int status = Integer.parseInt(uri.getQueryParameter("status"));
                FilterParam orderFilter = new FilterParam(status);
                openOrderProducts(orderFilter);
            } catch (NumberFormatException e) {
            }
        } else if (url.startsWith("app://orders/detail")) {
            //  订单详情
            try {
                int order_id = Integer.parseInt(uri.getQueryParameter("id"));
                FilterParam param = new FilterParam();
                param.setId(order_id);
                openOrderDetail(param);
            } catch (NumberFormatException e) {
            }
        } else if (url.startsWith("app://payments/")) {
            // The payment page's links to Alipay and WeChat Pay; "url" gives the SDK parameters.
            PayForm pay = new PayForm();
            pay.url = uri.getQueryParameter("url");
            if (url.startsWith("app://payments/alipay")) {
                payByAlipay(pay);
            } else {
                payByWeixin(pay);
            }
        }
        // Returns true for every URL that gets here, including those that matched no branch.
        return true;
    }

    @Override
    public void loadThemes(DataCallback<ClientThemesP> callback) {

    }

    @Override
    public void onNetworkChanged(boolean connected) {

    }

    @Override
    public void onEvent(Object object) {
    }

    @Override
    public boolean payByAlipay(PayForm pay) {
        // Hands the PayForm to the AliPay singleton and returns its result.
        return AliPay.getInstance().pay(pay);
    }

    @Override
    public boolean payByWeixin(PayForm pay) {
        return WxPay.getInstance().pay(pay);
    }

    @Override
    public boolean payByOther(PayForm pay) {
        // No other payment method exists here; false reports the request as not handled.
        return false;
    }

    @Override
    public void checkUpdate(boolean isAutoCheck, final DataCallback<UpdateP> callback) {
        Context context = RuntimeData.getInstance().getContext();
        // Builds the query, e.g. version code 42 is sent as "42" and a 1080 by 1920 screen as
        // resolution "1080x1920"; platform is "android" and isWifi is sent as "true" whatever the
        // network.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("versionCode", "" + DeviceInfoUtil.getVersionCode(context)));
        params.add(new NameValuePair("versionName", DeviceInfoUtil.getVersionName(context)));
        params.add(new NameValuePair("fr", RuntimeData.getInstance().getAppConfig().channel));
        params.add(new NameValuePair("platform", "android"));
        params.add(new NameValuePair("platform_version", Build.VERSION.RELEASE));
        params.add(new NameValuePair("code", RuntimeData.getInstance().getAppConfig().xCode));
        params.add(new NameValuePair("resolution", DeviceInfoUtil.getScreenWidth(context) + "x" + DeviceInfoUtil.getScreenHeight(context)));
        params.add(new NameValuePair("ua", Build.MODEL));
        params.add(new NameValuePair("isWifi", "true"));
        String url = APIDefineConst.API_SOFT_VERSIONS;
        // The relative update path becomes a full URL through RuntimeData before the GET, and the
        // parsed UpdateP goes to callback.
        url = RuntimeData.getInstance().getURL(url);
        HTTPCaller.getInstance().get(UpdateP.class,
                url, params, callback);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void loadGeneralResult(DataCallback<GeneralResultP> callback) {
        // Delegates loading to AppDataController.
        AppDataController.getInstance().loadGeneralResult(callback);
    }

    @Override
    public void postGeneralResult(String url, String feedbackId, String score, DataCallback<GeneralResultP> callback) {

    }

    @Override
    public void loadUrlList(DataCallback<ProtocolUrlListP> callback) {

    }

    @Override
    public void loadPayments(String url, DataCallback<PaymentsP> callback) {
        // Unlike checkUpdate, the url is used as given, with no RuntimeData resolution and no
        // parameters.
        HTTPCaller.getInstance().get(PaymentsP.class,
                url, callback);
    }

    @Override
    public void onOpenUrl(String url, BridgeCallback callback) {
    }

}
