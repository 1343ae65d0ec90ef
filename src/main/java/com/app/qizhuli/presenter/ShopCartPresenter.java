/*
 * Manages a paged shopping cart. cartItems holds every item loaded so far, together with per-item
 * check marks kept on the ShopCartsB objects. cartData is the last cart response and also the
 * paging state passed to getShopCarts. refresh clears cartData's products so that cartCallback
 * treats the next response as page one, while loadMore appends the following page until cartData
 * reports the last page. The checked items feed calculateAmount, submitSelected, batchDelete and
 * getCheckedProducts. Update and delete responses recalculate the amount from the current check
 * marks. Every server callback calls requestDataFinish before it looks at the response.
 */
package com.app.qizhuli.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ShopCartsP;
import com.app.model.protocol.bean.ExpressCompaniesB;
import com.app.model.protocol.bean.ProductB;
import com.app.model.protocol.bean.ProductSkuB;
import com.app.model.protocol.bean.ShopCartsB;
import com.app.model.protocol.bean.SkuCollectsB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.view.ShopCartView;
import com.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCartPresenter extends ViewPresenter {
    private AppDataController shopController;

    private ShopCartView view = null;
    /**
     * A null products list here marks the next cart response as a refresh, which refresh sets up.
     * The same object is handed to getShopCarts as the paging state.
     */
    private ShopCartsP cartData = new ShopCartsP();
    /**
     * The accumulated items. getItems returns this same list instance, so the view and this
     * presenter read and change one list.
     */
    private List<ShopCartsB> cartItems = new ArrayList<>();

    public ShopCartPresenter(ShopCartView view) {
        super(view);
        this.view = view;
        shopController = AppDataController.getInstance();
    }

    private DataCallback<ShopCartsP> cartCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onResult((ShopCartsP) object);
        }

        // On a refresh, a response whose items equal the held list one by one, in order, keeps the
        // old list and its check marks, and the view is not called. Any difference in count, order
        // or content replaces the list, and so does an empty held list or a null product list. A
        // non-refresh response (the next page) is appended to cartItems.
        public void onResult(ShopCartsP shopCartsP) {
            // It starts true, so a next-page response or an empty held list always goes down the
            // replace or append path.
            boolean newData = true;
            ShopCartPresenter.this.view.requestDataFinish();
            if (ShopCartPresenter.this.checkResponse(shopCartsP, true)) {
                if (shopCartsP.getError() == 0) {
                    if (ShopCartPresenter.this.cartData.getProducts() == null) {
                        // On refresh, keep the current list when the server returned the same items
                        if (!(shopCartsP.getProducts() == null || ShopCartPresenter.this.cartItems.size() != shopCartsP.getProducts().size() || ShopCartPresenter.this.cartItems.size() <= 0)) {
                            newData = false;
                            for (int i = 0; i < shopCartsP.getProducts().size(); i++) {
                                if (!ShopCartPresenter.this.cartItems.get(i).equals(shopCartsP.getProducts().get(i))) {
                                    newData = true;
                                    break;
                                }
                            }
                        }
                        if (newData) {
                            ShopCartPresenter.this.cartItems.clear();
                        } else {
                            // No new object replaces cartData here, so the held list is put back
                            // into its products. Otherwise products would stay null and the next
                            // loadMore would also be treated as a refresh.
                            ShopCartPresenter.this.cartData.setProducts(ShopCartPresenter.this.cartItems);
                        }
                    }
                    if (newData) {
                        // Taking the whole response makes the paging state, including isLastPaged,
                        // follow the page just received.
                        ShopCartPresenter.this.cartData = shopCartsP;
                        if (shopCartsP.getProducts() != null) {
                            ShopCartPresenter.this.cartItems.addAll(shopCartsP.getProducts());
                            ShopCartPresenter.this.view.onCartLoaded(shopCartsP);
                            return;
                        }
                        return;
                    }
                    LogUtil.e("XX", "购物车:使用老数据");
                    return;
                }
                ShopCartPresenter.this.view.showToast(shopCartsP.getError_reason());
            }
        }
    };

    private DataCallback<GeneralResultP> updateNumCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onResult((GeneralResultP) object);
        }

        public void onResult(GeneralResultP resultp) {
            ShopCartPresenter.this.view.requestDataFinish();
            if (ShopCartPresenter.this.checkResponse(resultp, true)) {
                if (resultp.getError() == 0) {
                    // A successful quantity change only triggers a recount of the total from the
                    // checked items. cartItems itself is not modified here.
                    ShopCartPresenter.this.calculateAmount();
                } else {
                    ShopCartPresenter.this.view.showToast(resultp.getError_reason());
                }
            }
        }
    };

    private DataCallback<GeneralResultP> deleteCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onResult((GeneralResultP) object);
        }

        public void onResult(GeneralResultP generalResultP) {
            ShopCartPresenter.this.view.requestDataFinish();
            if (ShopCartPresenter.this.checkResponse(generalResultP, true)) {
                if (generalResultP.getError() == 0) {
                    // The amount is recalculated from cartItems, from which deleteItem has already
                    // removed the item. The server's reason text, if any, replaces the default
                    // success toast.
                    ShopCartPresenter.this.calculateAmount();
                    ShopCartPresenter.this.view.onCartRefresh();
                    if (TextUtils.isEmpty(generalResultP.getError_reason())) {
                        ShopCartPresenter.this.view.showToast("删除成功");
                        return;
                    } else {
                        ShopCartPresenter.this.view.showToast(generalResultP.getError_reason());
                        return;
                    }
                }
                ShopCartPresenter.this.view.showToast(generalResultP.getError_reason());
            }
        }
    };

    private DataCallback<GeneralResultP> batchDeleteCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onResult((GeneralResultP) object);
        }

        public void onResult(GeneralResultP generalResultP) {
            ShopCartPresenter.this.view.requestDataFinish();
            if (ShopCartPresenter.this.checkResponse(generalResultP, true)) {
                if (generalResultP.getError() == 0) {
                    // Walking from the end means that removing an item does not shift the
                    // positions of the items still to be visited. Items are removed only after the
                    // server confirms, and only the ones still checked at that moment.
                    for (int i = ShopCartPresenter.this.cartItems.size() - 1; i >= 0; i--) {
                        ShopCartsB item = ShopCartPresenter.this.cartItems.get(i);
                        if (item.isChecked()) {
                            ShopCartPresenter.this.cartItems.remove(item);
                        }
                    }
                    ShopCartPresenter.this.view.onCartRefresh();
                    ShopCartPresenter.this.calculateAmount();
                    if (TextUtils.isEmpty(generalResultP.getError_reason())) {
                        ShopCartPresenter.this.view.showToast("删除成功");
                        return;
                    } else {
                        ShopCartPresenter.this.view.showToast(generalResultP.getError_reason());
                        return;
                    }
                }
                ShopCartPresenter.this.view.showToast(generalResultP.getError_reason());
            }
        }
    };

    private DataCallback<AmountDetailP> amountCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onResult((AmountDetailP) object);
        }

        public void onResult(AmountDetailP amountDetailP) {
            ShopCartPresenter.this.view.requestDataFinish();
            if (ShopCartPresenter.this.checkResponse(amountDetailP, true)) {
                if (amountDetailP.getError() == 0) {
                    ShopCartPresenter.this.view.onCartAmount(amountDetailP);
                } else {
                    ShopCartPresenter.this.view.showToast(amountDetailP.getError_reason());
                }
            }
        }
    };

    public void submitSelected() {
        // The checked ids are joined with commas in list order. For example, checked items with
        // ids 3 and 7 give "3,7".
        StringBuilder selectId = new StringBuilder("");
        for (int i = 0; i < this.cartItems.size(); i++) {
            ShopCartsB shopCart = this.cartItems.get(i);
            if (shopCart.isChecked()) {
                if (selectId.length() > 0) {
                    selectId.append(",");
                }
                selectId.append(shopCart.getId());
            }
        }
        if (selectId.length() > 0) {
            this.shopController.submitCartProducts(selectId.toString(), new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    onResult((GeneralResultP) object);
                }

                public void onResult(GeneralResultP generalResultP) {
                    ShopCartPresenter.this.view.requestDataFinish();
                    if (ShopCartPresenter.this.checkResponse(generalResultP, true)) {
                        if (generalResultP.getError() == 0) {
                            // On success the view is told through onSelectionSubmitted.
                            ShopCartPresenter.this.view.onSelectionSubmitted();
                        } else {
                            ShopCartPresenter.this.view.showToast(generalResultP.getError_reason());
                        }
                    }
                }
            });
            return;
        }
        // With nothing checked, no request is sent. The loading state is closed and a toast is
        // shown instead.
        this.view.requestDataFinish();
        this.view.showToast("没有选择商品");
    }

    public void calculateAmount() {
        // Each checked item contributes its sku id and express company id as strings plus its
        // quantity. The list is sent as a JSON array built by fastjson.
        List<SkuCollectsB> collectsB = new ArrayList<>();
        for (int i = 0; i < this.cartItems.size(); i++) {
            ShopCartsB shopCart = this.cartItems.get(i);
            if (shopCart.isChecked()) {
                collectsB.add(new SkuCollectsB("" + shopCart.getSku_id(), "" + shopCart.getExpress_company_id(), shopCart.getNum()));
            }
        }
        if (collectsB.size() > 0) {
            this.shopController.getAmountDetail(0, JSON.toJSONString(collectsB), this.amountCallback);
        } else {
            // With no checked items, no request is made and the view receives a null amount.
            this.view.onCartAmount(null);
        }
    }

    private void loadCart() {
        this.shopController.getShopCarts(cartData, cartCallback);
    }

    public List<ShopCartsB> getItems() {
        return cartItems;
    }

    /**
     * Converts each checked cart row into a new ProductB. It copies the name, the three amounts
     * and the quantity, and nests a ProductSkuB carrying the sku id, the attribute text and the
     * selected express company. cartItems is left unchanged.
     */
    public List<ProductB> getCheckedProducts() {
        List<ProductB> productList = new ArrayList<>();
        for (int i = 0; i < this.cartItems.size(); i++) {
            ShopCartsB shopCart = this.cartItems.get(i);
            if (shopCart.isChecked()) {
                ProductB product = new ProductB();
                product.setName(shopCart.getProduct_name());
                product.setGold_member_amount(shopCart.getGold_member_amount());
                product.setStandard_member_amount(shopCart.getStandard_member_amount());
                product.setAmount(shopCart.getAmount());
                product.setSelectNum(shopCart.getNum());
                ProductSkuB sku = new ProductSkuB();
                sku.setId(shopCart.getSku_id());
                sku.setAttribute(shopCart.getProduct_sku());
                ExpressCompaniesB company = new ExpressCompaniesB();
                company.setName(shopCart.getCurrent_express_company_name());
                company.setId(shopCart.getExpress_company_id());
                sku.setSelectExpress(company);
                product.setSelectSku(sku);
                productList.add(product);
            }
        }
        return productList;
    }

    /**
     * Only items whose isIs_valid is true are changed. Invalid items keep whatever check mark they
     * had.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < this.cartItems.size(); i++) {
            if (this.cartItems.get(i).isIs_valid()) {
                this.cartItems.get(i).setChecked(checked);
            }
        }
    }

    /**
     * Invalid items are ignored, so an empty list, or a list of only invalid items, counts as all
     * checked.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < this.cartItems.size(); i++) {
            if (this.cartItems.get(i).isIs_valid() && !this.cartItems.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void loadMore() {
        // When cartData is null nothing happens, not even requestDataFinish.
        if (this.cartData != null) {
            if (this.cartData.isLastPaged()) {
                // On the last page no request is made. The toast and requestDataFinish are posted
                // 222 ms later on a Handler bound to the calling thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ShopCartPresenter.this.view.showToast("已经是最后一页了");
                        ShopCartPresenter.this.view.requestDataFinish();
                    }
                }, 222);
                return;
            }
            loadCart();
        }
    }

    public void refresh() {
        // Clearing products is what makes cartCallback compare the response with cartItems, or
        // clear cartItems, instead of appending to it.
        this.cartData.setProducts(null);
        loadCart();
    }

    public void updateNum(String id, int num) {
        this.shopController.updateCartNum(id, num, this.updateNumCallback);
    }

    public void deleteItem(String id, ShopCartsB item) {
        // The item leaves the local list before the server answers, and deleteCallback does not
        // add it back on failure.
        this.cartItems.remove(item);
        this.shopController.deleteCartProducts(id, this.deleteCallback);
    }

    /**
     * Builds the same comma-joined id list as submitSelected. Local removal waits for success in
     * batchDeleteCallback.
     */
    public void batchDelete() {
        StringBuilder selectId = new StringBuilder("");
        for (int i = 0; i < this.cartItems.size(); i++) {
            ShopCartsB shopCart = this.cartItems.get(i);
            if (shopCart.isChecked()) {
                if (selectId.length() > 0) {
                    selectId.append(",");
                }
                selectId.append(shopCart.getId());
            }
        }
        if (selectId.length() > 0) {
            this.shopController.deleteCartProducts(selectId.toString(), this.batchDeleteCallback);
            return;
        }
        this.view.requestDataFinish();
        this.view.showToast("没有选择商品");
    }

    public int getMerchantAuth(){
        // This reads the current user from the controller singleton directly rather than from a
        // server response.
        return AppDataController.getInstance().getCurrentUser().getMerchant_auth();
    }
}
