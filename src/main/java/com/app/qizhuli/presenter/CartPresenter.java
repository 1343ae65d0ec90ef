/*
 * Backs a checkout view for a single product: it loads addresses and product details, prices a
 * chosen SKU with its express company, and adds items to the cart, all through AppDataController.
 * Pricing requests serialize a one-element list of SkuCollectsB (SKU id, express id, quantity) to
 * JSON with fastjson and send it with 0 as the first argument. Every callback calls
 * requestDataFinish first, then runs checkResponse with true. Error code 0 goes to the view,
 * ResultCode.ERROR_UNAUTHORIZED to onCheckoutError where handled, and other codes to a toast of
 * the error reason. submitOrder also clears the SKU's selected express whenever its pricing
 * request does not succeed.
 */
package com.app.qizhuli.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProductsDetailP;
import com.app.model.protocol.bean.ExpressCompaniesB;
import com.app.model.protocol.bean.ProductSkuB;
import com.app.model.protocol.bean.SkuCollectsB;
import com.app.presenter.ViewPresenter;
import com.app.qizhuli.constant.ResultCode;
import com.app.qizhuli.view.CheckoutView;

import java.util.ArrayList;
import java.util.List;

public class CartPresenter extends ViewPresenter {
    private CheckoutView view = null;
    /**
     * Set from AppDataController, which getReviewStatus also reads the user from.
     */
    private AppDataController controller;
    /**
     * Built with the presenter and shared by every checkout call; unlike submitOrder's callback,
     * it leaves the SKU's selected express as it is on error.
     */
    private DataCallback<AmountDetailP> submitCallback=new DataCallback() {
        @Override
        public void dataCallback(Object obj) {
            handleAmount((AmountDetailP) obj);
        }

        public void handleAmount(AmountDetailP amountDetailP) {
            view.requestDataFinish();
            if (CartPresenter.this.checkResponse(amountDetailP, true)) {
                if (amountDetailP.getError() == 0) {
                    view.onAmountLoaded(amountDetailP);
                } else if (amountDetailP.getError() == ResultCode.ERROR_UNAUTHORIZED) {
                    view.onCheckoutError();
                } else {
                    view.showToast(amountDetailP.getError_reason());
                }
            }
        }
    };

    public CartPresenter(CheckoutView view) {
        super(view);
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    /**
     * The express argument is not sent with the request; it is captured and handed back together
     * with the addresses in onExpressAndAddress.
     */
    public void loadAddresses(final ExpressCompaniesB express) {
        this.controller.getAddresses(new DataCallback() {

            @Override
            public void dataCallback(Object obj) {
                handleAddresses((AddressesInfoP) obj);
            }

            public void handleAddresses(AddressesInfoP addressesInfoP) {
                view.requestDataFinish();
                if (CartPresenter.this.checkResponse(
                        addressesInfoP, true)) {
                    if (addressesInfoP.getError() == 0) {
                        view.onExpressAndAddress(express,addressesInfoP);
                    } else {
                        view.showToast(addressesInfoP.getError_reason());
                    }
                }
            }
        });
    }

    public void submitOrder(final ExpressCompaniesB express,
                            final ProductSkuB productSkuB, int productNum) {
        // Without a SKU or a selected express there is nothing to price, so loading just ends and
        // no request is sent.
        if (productSkuB == null ||
                productSkuB.getSelectExpress() == null) {
            this.view.requestDataFinish();
        } else {
            List<SkuCollectsB> skuCollectsBs=new ArrayList<SkuCollectsB>();
            // Ids become strings by concatenation with an empty string; e.g. SKU 12, express 3 and
            // quantity 2 give one entry ("12", "3", 2), serialized as a one-element JSON array.
            skuCollectsBs.add(new SkuCollectsB(""+productSkuB.getId(),""+productSkuB
                    .getSelectExpress().getId(),productNum));
            this.controller.getAmountDetail(0,
                    JSON.toJSONString(skuCollectsBs), new DataCallback() {
                @Override
                public void dataCallback(Object obj) {
                    handleSubmit((AmountDetailP) obj);
                }

                public void handleSubmit(AmountDetailP amountDetailP) {
                    view.requestDataFinish();
                    if (CartPresenter.this.checkResponse(
                            amountDetailP, true)) {
                        if (amountDetailP.getError() == 0) {
                            view.onAmountAndExpressLoaded(amountDetailP,express);
                        } else if (amountDetailP.getError() == ResultCode.ERROR_UNAUTHORIZED) {
                            // With the selection cleared, a later submit or checkout for this SKU
                            // stops at the null check above until an express is chosen again.
                            productSkuB.setSelectExpress(null);
                            view.onCheckoutError();
                        } else {
                            productSkuB.setSelectExpress(null);
                            view.showToast(amountDetailP.getError_reason());
                        }
                    } else {
                        // Also cleared when checkResponse rejects the response, so every path
                        // except error code 0 leaves no express selected.
                        productSkuB.setSelectExpress(null);
                    }
                }
            });
        }
    }

    /**
     * Same guard and payload as submitOrder, but the result goes through submitCallback to
     * onAmountLoaded without the express, and the selection is kept on error.
     */
    public void checkout(ProductSkuB productSkuB, int productNum) {
        if (productSkuB == null ||
                productSkuB.getSelectExpress() == null) {
            view.requestDataFinish();
        } else {
            List<SkuCollectsB> skuCollectsBs=new ArrayList<SkuCollectsB>();
            skuCollectsBs.add(new SkuCollectsB(""+productSkuB.getId(),""+productSkuB
                    .getSelectExpress().getId(),productNum));
            this.controller.getAmountDetail(0,
                    JSON.toJSONString(skuCollectsBs), this.submitCallback);
        }
    }

    public void loadProductDetail(int productId) {
        this.controller.getProductDetail(productId, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleProduct((ProductsDetailP) obj);
            }

            public void handleProduct(ProductsDetailP productDetailsP) {
                view.requestDataFinish();
                if (CartPresenter.this.checkResponse(
                        productDetailsP, true)) {
                    if (productDetailsP.getError() == 0) {
                        view.onProductLoaded(productDetailsP.getProduct());
                    } else {
                        view.showToast(productDetailsP.getError_reason());
                    }
                }
            }
        });
    }

    public void addCart(String productId, String skuId, int productNum) {
        this.controller.addToCart(productId, skuId, productNum, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                handleAddToCart((GeneralResultP) obj);
            }

            public void handleAddToCart(GeneralResultP generalResultP) {
                view.requestDataFinish();
                if (CartPresenter.this.checkResponse(
                        generalResultP, true)) {
                    if (generalResultP.getError() == 0) {
                        // With error code 0, an empty reason shows the fixed success text and a
                        // non-empty reason is shown instead; onCheckoutRefresh follows in both
                        // cases.
                        if (TextUtils.isEmpty(generalResultP.getError_reason())) {
                            view.showToast("加入购物车成功");
                        } else {
                            view.showToast(generalResultP.getError_reason());
                        }
                        view.onCheckoutRefresh();
                    } else {
                        view.showToast(generalResultP.getError_reason());
                    }
                }
            }
        });
    }

    public int getReviewStatus() {
        // Reads merchant_auth from the singleton's current user on each call rather than through
        // the controller field.
        return AppDataController.getInstance().getCurrentUser().getMerchant_auth();
    }
}
