/*
 * Thin layer over the navigation AppController. Each open method builds the Form a screen expects
 * (a FilterParam, AddressParam, OrderParam or ActivityParams) and hands it with the screen class
 * to openPage. Web links and payments go through that controller's AppFunctionRouter. The lazily
 * created shared instance holds no state, so calls need no particular order.
 */
package com.app.controller;

import com.app.controller.navigation.RouteController;
import com.app.entity.CategorySelection;
import com.app.model.form.Form;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.param.ActivityParams;
import com.app.param.AddressParam;
import com.app.param.CategoryParam;
import com.app.param.FilterParam;
import com.app.param.OrderParam;
import com.app.qizhuli.activity.AddAddressActivity;
import com.app.qizhuli.activity.BrandsListActivity;
import com.app.qizhuli.activity.ConfirmOrderActivity;
import com.app.qizhuli.activity.LogisticsInfoActivity;
import com.app.qizhuli.activity.MerchantActivity;
import com.app.qizhuli.activity.MessageActivity;
import com.app.qizhuli.activity.MyAddressActivity;
import com.app.qizhuli.activity.MyWalletActivity;
import com.app.qizhuli.activity.NewMerchantActivity;
import com.app.qizhuli.activity.OrderDetailsActivity;
import com.app.qizhuli.activity.PackageDetailsActivity;
import com.app.qizhuli.activity.PackageMealActivity;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qizhuli.activity.QrCodeActivity;
import com.app.qizhuli.activity.SearchProductsActivity;
import com.app.qizhuli.activity.ShoppingCartActivity;
import com.app.qizhuli.activity.WithdrawApplyActivity;
import com.app.qizhuli.activity.WithdrawRecordActivity;
import com.app.qizhuli.login.AuthenticationMsgActivity;
import com.app.qizhuli.login.ForgetPasswordActivity;

import android.app.Activity;

/**
 * Opens the app's screens, each with the Form it reads.
 */
public class AppController {
    private static AppController instance = null;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * All screens open through this one path, with a null form for screens that take no
     * parameters.
     */
    private void open(Class<? extends Activity> activity, Form form) {
        com.app.controller.navigation.AppController.getInstance().openPage(activity, form);
    }

    /**
     * One Form type carries three unrelated numbers, all in its type field: the address list mode,
     * new-or-edit address, and password screen type.
     */
    private AddressParam addressParam(int type, AddressesInfoB address) {
        AddressParam param = new AddressParam();
        param.type = type;
        param.setAddress(address);
        return param;
    }

    public void openCart() {
        open(ShoppingCartActivity.class, null);
    }

    public void openBrandList() {
        open(BrandsListActivity.class, null);
    }

    public void openMessage() {
        open(MessageActivity.class, null);
    }

    public void openSearch(FilterParam filter) {
        open(SearchProductsActivity.class, filter);
    }

    public void openProductList(FilterParam filter) {
        // Same screen and form as openSearch.
        open(SearchProductsActivity.class, filter);
    }

    /** The products of a category (parent id) or of a sub-category (parent id and its own id). */
    public void openProductList(CategorySelection selection) {
        FilterParam filter = new FilterParam();
        filter.setFirstCid(selection.getParentId());
        filter.setSecondCid(selection.getCategoryId());
        open(SearchProductsActivity.class, filter);
    }

    public void openCategory(CategoryParam category) {
        // A CategoryParam is copied field by field into a new FilterParam, so the search screen
        // receives only FilterParam from these entry points.
        FilterParam filter = new FilterParam();
        filter.setFirstCid(category.getFirstCid());
        filter.setSecondCid(category.getSecondCid());
        open(SearchProductsActivity.class, filter);
    }

    public void openProductDetail(int productId) {
        FilterParam filter = new FilterParam();
        // FilterParam's id means the product here, and an order in openLogistics and
        // openOrderDetail.
        filter.setId(productId);
        open(ProductsDetailActivity.class, filter);
    }

    /** The wallet. */
    public void openWallet() {
        open(MyWalletActivity.class, null);
    }

    /** The product packages. */
    public void openPackageMeals() {
        open(PackageMealActivity.class, null);
    }

    /** The user's merchants. */
    public void openMerchants() {
        open(MerchantActivity.class, null);
    }

    public void openInviteCode() {
        open(QrCodeActivity.class, null);
    }

    public void openWithdraw() {
        open(WithdrawApplyActivity.class, null);
    }

    public void openWithdrawRecords() {
        open(WithdrawRecordActivity.class, null);
    }

    /** The address list in a mode: 0 manage, 1 pick for an order, 2 pick for a package. */
    public void openAddressPage(int mode) {
        // For example, mode 1 gives an AddressParam with type 1 and no address.
        open(MyAddressActivity.class, addressParam(mode, null));
    }

    /** A new address (null) or the given one to edit. */
    public void openAddress(AddressesInfoB address) {
        // Always type 0; adding and editing differ only in whether the address is null.
        open(AddAddressActivity.class, addressParam(0, address));
    }

    /** Password screen: 0 forgotten login password, 1 change login password, 2 withdraw password. */
    public void goToForgetPassword(int type) {
        // Uses AddressParam only for its type field; the address is null.
        open(ForgetPasswordActivity.class, addressParam(type, null));
    }

    public void openSettingPage(int type) {
        // Same screen and type values as goToForgetPassword.
        goToForgetPassword(type);
    }

    public void openLogistics(int orderId) {
        FilterParam filter = new FilterParam();
        filter.setId(orderId);
        open(LogisticsInfoActivity.class, filter);
    }

    public void openOrderDetail(long orderId) {
        FilterParam filter = new FilterParam();
        filter.setId(orderId);
        open(OrderDetailsActivity.class, filter);
    }

    public void openPackageDetails(int packageId) {
        // Unlike the other detail screens, the package id travels in an OrderParam.
        open(PackageDetailsActivity.class, new OrderParam(packageId));
    }

    /** The order confirmation of a type (1 cart, 2 package). */
    public void openPage(int type) {
        open(ConfirmOrderActivity.class, new ActivityParams(type));
    }

    /** A web page; an app:// link (e.g. a banner's) opens its screen instead. */
    public void openWebPage(String url) {
        AppFunctionRouter router = com.app.controller.navigation.AppController.getInstance().getAppFunctionRouter();
        if (url.startsWith("app://")) {
            router.openAppUrl(url, null, null);
        } else {
            router.openWebPage(url, false);
        }
    }

    /**
     * openPayments is declared on RouteController rather than on AppFunctionRouter, hence the
     * cast.
     */
    public void payOrder(String orderId) {
        ((RouteController) com.app.controller.navigation.AppController.getInstance().getAppFunctionRouter())
                .openPayments(orderId);
    }

    public void createMerchant(UserSimpleP user) {
        // The user object itself is the Form the new merchant screen reads.
        open(NewMerchantActivity.class, user);
    }

    /** Company certification. */
    public void startAuth() {
        open(AuthenticationMsgActivity.class, null);
    }

    /** After a dialog about what an order needs: 1 goes on to add a delivery address. */
    public void setAuthResult(int result) {
        // Any other result, e.g. 0, does nothing.
        if (result == 1) {
            openAddress(null);
        }
    }
}
