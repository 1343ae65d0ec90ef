/*
 * Shows one product's detail page and lets the user pick a SKU, an express company and a quantity,
 * then add to the cart or go to order confirmation. Loading starts in addViewAction, which asks
 * CartPresenter for the product, and onProductLoaded fills the banner, the HTML description and
 * the price labels. The choice panel is built on its first opening: it selects the first in-stock
 * SKU and that SKU's first express company, then calls submitOrder. Later SKU taps reprice through
 * checkout, while express taps first request addresses, and onExpressAndAddress submits the order
 * once an address exists. Selection lives in a states field on each SKU and express bean, and the
 * two grid adapters read that field to style their cells.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.model.protocol.AddressesInfoP;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.bean.ExpressCompaniesB;
import com.app.model.protocol.bean.ProductB;
import com.app.model.protocol.bean.ProductImagesB;
import com.app.model.protocol.bean.ProductSkuB;
import com.app.param.ActivityParams;
import com.app.param.FilterParam;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.qizhuli.dialog.NoAddressDialog;
import com.app.qizhuli.dialog.ReviewDialog;
import com.app.qizhuli.presenter.CartPresenter;
import com.app.qizhuli.view.CheckoutView;
import com.app.qzl.R;
import com.app.util.AnimationUtil;
import com.app.widget.CircleImageView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the CheckoutView for its own CartPresenter and as the one click listener for the page
 * and choice-panel controls, dispatching on view id in onClick.
 */
public class ProductsDetailActivity extends QiBaseActivity implements View.OnClickListener, CheckoutView {

    private View topLeftView;
    private View buyUnselectedLayout;
    private View cartView;
    private Banner banner = null;
    private CartPresenter presenter = null;
    /**
     * The same loader fills both the banner slides and the SKU preview image in the choice panel.
     */
    private ImageLoader imageLoader = new ImageLoader(-1);
    private TextView nameView;
    private TextView addCartText;
    private TextView buyText;
    private TextView goldMemberAmount;
    private TextView standardMemberAmount;
    private TextView amountView;
    private TextView stockView;
    private TextView saleNumView;
    private TextView specificationView;
    private TextView totalView;
    private WebView descriptionWeb;
    private View customChoiceLayout;
    private View choiceLayout;
    private View choiceBgView;
    private CircleImageView previewImage;
    private View closeView;
    private TextView goldMemberAmountChoice;
    private TextView standardMemberAmountChoice;
    private TextView stockChoice;
    private TextView totalChoice;
    private GridView classifyGrid;
    private GridView expressGrid;
    private View minusView;
    private View plusView;
    private EditText numEdit;
    private TextView confirmChoice;
    private View addOrBuyLayout;
    private TextView addCartView;
    private TextView buyNowView;
    private View totalStaticView;
    private TextView totalExpressAmount;
    private SkuAdapter skuAdapter;
    private ExpressAdapter expressAdapter;
    private ProductB product;
    /**
     * Quantity passed to every checkout, submitOrder and addCart call. onProductLoaded resets it
     * to the product's start_order_num with a floor of 1, and the plus and minus buttons move it
     * by multiple_num.
     */
    private int orderNum = 1;
    /**
     * SKU the choice panel currently shows. It is set by showSku and cleared when no SKU has
     * stock, so the panel buttons check it for null before use.
     */
    private ProductSkuB selectedSku = null;
    private AddressesInfoP addressInfo = null;

    /**
     * Values for choiceMode that tell submitChoice which action the single confirm button
     * performs.
     */
    private final static int MODE_BUY = 1;
    private final static int MODE_ADD_CART = 2;

    /**
     * 0 shows the add-to-cart and buy pair. MODE_BUY and MODE_ADD_CART show the single confirm
     * button, and submitChoice reads the mode.
     */
    private int choiceMode = 0;

    public void setAddressInfo(AddressesInfoP addressInfo) {
        this.addressInfo = addressInfo;
    }


    /**
     * banner初始化
     */
    private void initBanner() {
        // The banner is looked up on every call but is only given slides when the product carries
        // an image list.
        banner = (Banner) findViewById(R.id.banner);

        if (null != product && null != product.getProduct_images()) {
            loadBannerImages(product.getProduct_images());
            banner.setBannerStyle(2);
        }
    }

    private void loadBannerImages(final List<ProductImagesB> list) {
        if (banner != null) {

            // Auto-play is turned on only when there is more than one slide, so a single image
            // stays still. Slides advance every 5000 ms.
            if (list.size() > 1) {
                banner.isAutoPlay(true);
            } else {
                banner.isAutoPlay(false);
            }

            banner.setDelayTime(5000);
            banner.setImages(list, new Banner.OnLoadImageListener() {
                @Override
                public void OnLoadImage(ImageView imageView, Object o) {
                    ProductImagesB shuffling = (ProductImagesB) o;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Uses the largest URL available: the big image unless it is empty, then the
                    // normal image, then the small one. Only the big URL is tested for emptiness;
                    // the other two are tested only for null. A slide with none of the three gets
                    // no image.
                    if (!TextUtils.isEmpty(shuffling.getImage_big_url())) {
                        imageLoader.displayImage(shuffling.getImage_big_url(), imageView);
                    } else if (null != shuffling.getImage_url()) {
                        imageLoader.displayImage(shuffling.getImage_url(), imageView);
                    } else if (null != shuffling.getImage_small_url()) {
                        imageLoader.displayImage(shuffling.getImage_small_url(), imageView);
                    }
                }
            });
            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int i) {
                    // The click position is treated as one-based, so position 1 opens list element
                    // 0. The large-image screen receives the big URL, or the normal URL when the
                    // big one is empty, in the "img" extra.
                    Intent intent = new Intent(ProductsDetailActivity.this, LargeImageActivity.class);
                    String big_url = list.get(i - 1).getImage_big_url();
                    String image = TextUtils.isEmpty(big_url) ? list.get(i - 1).getImage_url() : big_url;
                    intent.putExtra("img", image);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Makes the SKU current and copies its member prices, stock, express companies and picture
     * into the choice panel. A SKU without a picture leaves the previous preview in place. The
     * totals are not touched here; callers request a new price separately.
     */
    private void showSku(ProductSkuB sku) {
        selectedSku = sku;
        goldMemberAmountChoice.setText("" + sku.getGold_member_amount());
        standardMemberAmountChoice.setText("" + sku.getStandard_member_amount());
        stockChoice.setText("" + sku.getStock());
        showExpressCompanies(sku.getExpress_companies());

        if (!TextUtils.isEmpty(sku.getSku_picture_image())) {
            imageLoader.displayImage(sku.getSku_picture_image(), previewImage);
        }
    }

    /**
     * Called after each SKU change and each quantity step so the totals follow the selection.
     * selectedSku is passed exactly as it stands.
     */
    private void requestSkuPrice() {
        showProgress();
        presenter.checkout(selectedSku, orderNum);
    }

    /**
     * A null list hides the grid. The adapter is created for the first non-null list and after
     * that only has its list swapped and redrawn, so one adapter serves every SKU shown.
     */
    private void showExpressCompanies(List<ExpressCompaniesB> expressCompanies) {
        if (null == expressCompanies) {
            expressGrid.setVisibility(View.GONE);
        } else if (null == expressAdapter) {
            expressGrid.setVisibility(View.VISIBLE);
            expressAdapter = new ExpressAdapter(expressCompanies, this);
            expressGrid.setAdapter(expressAdapter);

        } else {
            expressAdapter.setExpressList(expressCompanies);
            expressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only while choiceLayout is still null, which in practice means the first
     * showChoiceDialog call. It binds the panel views, marks the stock state of each SKU and
     * starts the first order request.
     */
    private void initChoiceView() {
        choiceLayout = findViewById(R.id.layout_choice);
        choiceBgView = findViewById(R.id.layout_choice_bg);
        previewImage = findViewById(R.id.imgView_preview);
        previewImage.setRadius(5, 5);
        closeView = findViewById(R.id.imgView_close);
        goldMemberAmountChoice = findViewById(R.id.txt_gold_member_amount_choice);
        standardMemberAmountChoice = findViewById(R.id.txt_standard_member_amount_choice);
        stockChoice = findViewById(R.id.txt_stock_choice);
        confirmChoice = findViewById(R.id.txt_confim_choice);

        addOrBuyLayout = findViewById(R.id.layout_choice_addorbuy);
        addCartView = findViewById(R.id.tv_choiceview_addcart);
        buyNowView = findViewById(R.id.tv_choiceview_buy_now);
        classifyGrid = findViewById(R.id.gv_classify);
        expressGrid = findViewById(R.id.gv_express);
        minusView = findViewById(R.id.imgView_minus);
        numEdit = findViewById(R.id.edt_num);
        // The edit field shows orderNum as it stands when the panel is first built.
        numEdit.setText("" + orderNum);
        plusView = findViewById(R.id.imgView_plus);

        if (null != product && null != product.getProduct_sku()) {

            List<ProductSkuB> skuList = product.getProduct_sku();
            // index moves forward past leading out-of-stock SKUs until one has stock. Example:
            // stocks 0, 0, 5, 0 give states 2, 2, 1, 2 and select the third SKU. Stocks 0, 0 leave
            // index at 2, which equals the size, so nothing stays selected. An empty list also
            // ends with index equal to the size.
            int index = 0;

            for (int i = 0; i < skuList.size(); i++) {
                ProductSkuB sku = skuList.get(i);
                if (i == index) {
                    // ShowSku also runs for each out-of-stock candidate, so selectedSku ends on
                    // the selected SKU; when none has stock, none stays selected below.
                    showSku(sku);
                    if (sku.getStock() > 0) {
                        // States mean 0 selectable, 1 selected and 2 out of stock and greyed. Both
                        // adapters style their cells from these values and react only to taps on
                        // state 0.
                        sku.setStates(1);
                        //默认选中首个快递
                        if (sku.getExpress_companies() != null && sku.getExpress_companies().size() > 0) {
                            // The first express company is stored on the SKU, marked selected and
                            // submitted with orderNum. A newly opened panel therefore starts with
                            // a default express choice already made.
                            sku.setSelectExpress(sku.getExpress_companies().get(0));
                            sku.getExpress_companies().get(0).setStates(1);

                            showProgress();
                            presenter.submitOrder(sku.getExpress_companies().get(0),  selectedSku, orderNum);
                        }
                    } else {
                        sku.setStates(2);
                        index++;
                    }
                } else if (sku.getStock() <= 0) {
                    sku.setStates(2);
                }
            }
            if (index == skuList.size()) {
                selectedSku = null;
            }

            skuAdapter = new SkuAdapter(skuList, this);
            classifyGrid.setAdapter(skuAdapter);

        } else {
            // Without a SKU list the SKU grid is hidden and no SKU is selected here.
            classifyGrid.setVisibility(View.GONE);
        }

        // Giving the mask a listener makes it consume taps, so they never reach the page behind
        // the panel.
        choiceBgView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        minusView.setOnClickListener(this);
        confirmChoice.setOnClickListener(this);
        addCartView.setOnClickListener(this);
        buyNowView.setOnClickListener(this);

    }

    /**
     * Mode 0 shows the add-to-cart and buy pair, and any other mode shows the single confirm
     * button. The show animation runs only when the panel was hidden, so switching modes while it
     * is open does not replay it.
     */
    private void showChoiceDialog() {
        if (null == choiceLayout) {
            initChoiceView();
        }

        if (choiceMode == 0) {
            confirmChoice.setVisibility(View.GONE);
            addOrBuyLayout.setVisibility(View.VISIBLE);

        } else {
            confirmChoice.setVisibility(View.VISIBLE);
            addOrBuyLayout.setVisibility(View.GONE);
        }

        if (choiceLayout.getVisibility() != View.VISIBLE) {
            choiceLayout.setVisibility(View.VISIBLE);
            choiceBgView.setVisibility(View.VISIBLE);
            choiceLayout.setAnimation(AnimationUtil.getShowAnimation());
        }

    }

    /**
     * Also a CheckoutView callback. It closes the choice panel with the hide animation and copies
     * the selected SKU's attribute into the page's specification line. Back, the close icon and a
     * finished buy-now all use it to dismiss the panel. Before the panel exists it does nothing.
     */
    @Override
    public void onCheckoutRefresh() {
        if (null != choiceLayout) {
            choiceLayout.setVisibility(View.GONE);
            choiceLayout.setAnimation(AnimationUtil.getHideAnimation());
            choiceBgView.setVisibility(View.GONE);
            if (null != selectedSku) {
                specificationView.setText("" + selectedSku.getAttribute());
            }
        }
    }

    private void hidePriceViews() {
        totalStaticView.setVisibility(View.GONE);
        totalView.setVisibility(View.GONE);
    }

    /**
     * Shows the page total and removes any compound drawables from the add-to-cart and buy labels.
     */
    private void showPriceViews() {
        totalStaticView.setVisibility(View.VISIBLE);
        totalView.setVisibility(View.VISIBLE);
        addCartText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        buyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Clears the highlight from every express company, not only the one tapped, then shows the
     * no-address dialog. It relies on the express adapter existing, which holds once a SKU with
     * express companies has been shown.
     */
    @Override
    public void onCheckoutError() {

        for (int i = 0; i < expressAdapter.getExpressList().size(); i++) {
            ExpressCompaniesB express = expressAdapter.getExpressList().get(i);
            express.setStates(0);
        }
        expressAdapter.notifyDataSetChanged();
        NoAddressDialog dialog = new NoAddressDialog(this);
        dialog.showDialog();
    }

    /**
     * Does nothing for a company that is already selected. With at least one saved address, it
     * moves the highlight to the given company, stores it on the SKU and submits the order at
     * orderNum. With no address, it shows the no-address dialog and leaves the highlights
     * unchanged.
     */
    @Override
    public void onExpressAndAddress(ExpressCompaniesB express, AddressesInfoP addresses) {
        if (null != addresses.getUser_addresses() && addresses.getUser_addresses().size() > 0) {

            if (express.getStates() == 0) {
                for (int i = 0; i < expressAdapter.getExpressList().size(); i++) {
                    ExpressCompaniesB other = expressAdapter.getExpressList().get(i);
                    if (other.getStates() == 1) {
                        other.setStates(0);
                    }
                }

                express.setStates(1);

                if(null != selectedSku){
                    selectedSku.setSelectExpress(express);
                }
                showProgress();
                presenter.submitOrder(express, selectedSku, orderNum);
                expressAdapter.notifyDataSetChanged();
            }
        } else {
            NoAddressDialog dialog = new NoAddressDialog(this);
            dialog.showDialog();
        }
    }

    /**
     * Marks the company returned with the amount as the selected one before writing the totals, so
     * the grid matches the priced choice.
     */
    @Override
    public void onAmountAndExpressLoaded(AmountDetailP amountDetail, ExpressCompaniesB express) {

        for (int i = 0; i < expressAdapter.getExpressList().size(); i++) {
            ExpressCompaniesB other = expressAdapter.getExpressList().get(i);
            if (other.getStates() == 1) {
                other.setStates(0);
            }
        }
        express.setStates(1);
        expressAdapter.notifyDataSetChanged();

        onAmountLoaded(amountDetail);

    }

    @Override
    public void onAmountLoaded(AmountDetailP amountDetail) {

        // The page total, the panel total and the shipping fee all come from the same amount
        // detail.
        totalView.setText("¥" + amountDetail.getTotal_amount());

        // Both panel views are looked up the first time an amount arrives. The check uses
        // totalExpressAmount alone, so totalChoice is found in the same step.
        if (null == totalExpressAmount) {
            totalExpressAmount = findViewById(R.id.txt_total_express_amount);
            totalChoice = findViewById(R.id.txt_total_choice);
        }
        totalExpressAmount.setText("运费：¥" + amountDetail.getTotal_express_amount());
        totalChoice.setText("" + amountDetail.getTotal_amount());
    }


    /**
     * The layout is set before the base class's onCreateContent runs, and every findViewById below
     * depends on it being inflated.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_productsdetail);//加载该Activity

        super.onCreateContent(savedInstanceState);

        topLeftView = findViewById(R.id.view_top_left);
        buyUnselectedLayout = findViewById(R.id.layout_buy_unselected);
        cartView = findViewById(R.id.imgView_cart);
        nameView = findViewById(R.id.txt_name);
        addCartText = findViewById(R.id.txt_addcart);
        buyText = findViewById(R.id.txt_buy);
        goldMemberAmount = findViewById(R.id.txt_gold_member_amount);
        standardMemberAmount = findViewById(R.id.txt_standard_member_amount);
        amountView = findViewById(R.id.txt_amount);
        // ORs in the strike-through flag so the list price appears crossed out, while the paint
        // keeps its existing flags.
        amountView.getPaint().setFlags(amountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中间划线
        stockView = findViewById(R.id.txt_stock);
        saleNumView = findViewById(R.id.txt_sale_num);
        customChoiceLayout = findViewById(R.id.layout_customchoice);
        totalStaticView = findViewById(R.id.txt_total_static);
        totalView = findViewById(R.id.txt_total);
        specificationView = findViewById(R.id.txt_specification);

    }


    @Override
    public void onProductLoaded(ProductB productB) {
        // The banner is set up first, then the quantity. A start_order_num of 0 or less becomes 1,
        // so 3 stays 3 and 0 becomes 1.
        this.product = productB;
        initBanner();

        orderNum = this.product.getStart_order_num();
        if (orderNum <= 0) {
            orderNum = 1;
        }
        // The description is HTML loaded with no base URL. The WebView is configured only when a
        // description exists, and its client measures the page once loading finishes.
        if (productB.getDescription() != null) {
            descriptionWeb = (WebView) findViewById(R.id.webview);
            descriptionWeb.setWebViewClient(new DescriptionWebViewClient());

            WebSettings webSettings = descriptionWeb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
            // Single-column layout with overview mode fits wide content to the screen width, and
            // zoom stays available.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            descriptionWeb.loadDataWithBaseURL(null, productB.getDescription(), "text/html", "utf-8", null);
        }
        // The "" prefix turns each value into text, a null included.
        nameView.setText("" + productB.getName());
        goldMemberAmount.setText("" + productB.getGold_member_amount());
        standardMemberAmount.setText("" + productB.getStandard_member_amount());
        amountView.setText("¥" + productB.getAmount());
        stockView.setText("库存：" + productB.getStock() + "件");
        saleNumView.setText("销量：" + productB.getSale_num() + "件");
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        // The product id comes from the screen parameter, with the fixed id 8 used when none is
        // given. The long id is narrowed to int for the request.
        FilterParam indexFilterParam = (FilterParam) getParam();
        if (null == indexFilterParam) {
            indexFilterParam = new FilterParam();
            indexFilterParam.setId((long) 8);
        }
        showProgress(false);
        presenter.loadProductDetail((int) indexFilterParam.getId());
        customChoiceLayout.setOnClickListener(this);
        topLeftView.setOnClickListener(this);
        cartView.setOnClickListener(this);
        addCartText.setOnClickListener(this);
        buyText.setOnClickListener(this);
    }

    /**
     * The presenter field is assigned only here and reused afterwards, so the other methods depend
     * on this method having run first.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (null == presenter) {
            presenter = new CartPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open choice panel instead of leaving the screen.
        if (null != choiceLayout && choiceLayout.getVisibility() == View.VISIBLE) {
            onCheckoutRefresh();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_top_left: //返回
                onBackPressed();
                break;

            case R.id.layout_customchoice: //点击 配置
                // The configure row opens the panel with both actions. The add-cart and buy labels
                // open it with only the confirm button and record which action that button
                // performs.
                choiceMode = 0;
                showChoiceDialog();
                break;

            case R.id.imgView_cart: //点击 购物车
                AppController.getInstance().openCart();
                break;

            case R.id.txt_addcart: //加入购物车
                choiceMode = MODE_ADD_CART;
                showChoiceDialog();
                break;

            case R.id.txt_buy: //立即购买

                choiceMode = MODE_BUY;
                showChoiceDialog();
                break;

            case R.id.txt_confim_choice: //点击 确认配置

                // Only a review status of 1 lets the choice through. Any other value is handed to
                // ReviewDialog instead.
                if (presenter.getReviewStatus() != 1) {
                    ReviewDialog reviewDialog = new ReviewDialog(this, presenter.getReviewStatus());
                    reviewDialog.showDialog();
                } else {
                    submitChoice();
                }

                break;

            case R.id.layout_choice_bg: //点击 遮罩

                // Taps on the mask are swallowed here, so tapping outside the panel does not close
                // it.
                break;

            case R.id.imgView_close: //点击 关闭窗口
                onCheckoutRefresh();
                break;

            case R.id.imgView_minus: //点击 减

                // Steps down by multiple_num, only from above start_order_num, and never ends
                // below it. Example with start 2 and multiple 3: 8 becomes 5, 5 becomes 2, and 4
                // would drop to 1 and then be raised to 2. At 2 nothing happens and no price
                // request is sent.
                if (orderNum > product.getStart_order_num()) {
                    orderNum -= product.getMultiple_num();
                    if (orderNum < product.getStart_order_num()) {
                        orderNum = product.getStart_order_num();
                    }
                    numEdit.setText("" + orderNum);

                    requestSkuPrice();
                }

                break;

            case R.id.imgView_plus: //点击 加
                // Plus adds one multiple_num step and reprices.
                orderNum += product.getMultiple_num();
                numEdit.setText("" + orderNum);

                requestSkuPrice();
                break;

            case R.id.tv_choiceview_addcart: //加入购物车

                // Without a SKU, the panel is shown again in add-cart mode, which swaps the pair
                // for the confirm button. Without an express company, a toast asks for one. Only a
                // SKU with an express company that passes the review check reaches addCart, along
                // with the express id, SKU id and quantity.
                if (null == selectedSku) {
                    choiceMode = MODE_ADD_CART;
                    showChoiceDialog();
                } else if (null == selectedSku.getSelectExpress()) {
                    showToast("请选择快递");
                    showChoiceDialog();
                } else {

                    if (presenter.getReviewStatus() != 1) {
                        ReviewDialog reviewDialog = new ReviewDialog(this, presenter.getReviewStatus());
                        reviewDialog.showDialog();
                    } else {

                        showProgress();
                        presenter.addCart(selectedSku.getSelectExpress().getId(),
                                selectedSku.getId(), orderNum);
                    }
                }

                break;

            case R.id.tv_choiceview_buy_now: //立即购买

                // Unlike the add-cart button, a missing SKU here shows the panel again without
                // changing its mode.
                if (null == selectedSku) {
                    showChoiceDialog();
                } else if (null == selectedSku.getSelectExpress()) {
                    showToast("请选择快递");
                    showChoiceDialog();
                } else {

                    if (presenter.getReviewStatus() != 1) {
                        ReviewDialog reviewDialog = new ReviewDialog(this, presenter.getReviewStatus());
                        reviewDialog.showDialog();
                    } else {

                        // Passes the product, carrying the chosen SKU and quantity, to the order
                        // confirmation screen as a one-element list, then closes the panel.
                        List<ProductB> products = new ArrayList<>();
                        product.setSelectSku(selectedSku);
                        product.setSelectNum(orderNum);

                        products.add(product);
                        goTo(ConfirmOrderActivity.class, new ActivityParams(products));
                        onCheckoutRefresh();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Performs the action recorded when the confirm button was shown. Mode 0 matches neither
     * branch, which fits because the confirm button is hidden in that mode. Both branches repeat
     * the SKU and express checks of the panel buttons.
     */
    private void submitChoice() {
        if (choiceMode == MODE_ADD_CART) {
            if (null == selectedSku) {
                choiceMode = MODE_ADD_CART;
                showChoiceDialog();
            } else if (null == selectedSku.getSelectExpress()) {
                showToast("请选择快递");
                choiceMode = MODE_ADD_CART;
                showChoiceDialog();
            } else {
                //购物车
                presenter.addCart(selectedSku.getSelectExpress().getId(),
                        selectedSku.getId(), orderNum);
            }
        } else if (choiceMode == MODE_BUY) {
            if (null == selectedSku) {
                showChoiceDialog();
            } else if (null == selectedSku.getSelectExpress()) {
                showToast("请选择快递");
                showChoiceDialog();
            } else {
                //购买
                List<ProductB> products = new ArrayList<>();
                product.setSelectSku(selectedSku);
                product.setSelectNum(orderNum);

                products.add(product);
                goTo(ConfirmOrderActivity.class, new ActivityParams(products));
            }
        }
    }

    /**
     * Once the description page finishes loading, the WebView is measured with unspecified width
     * and height so it computes its natural content size.
     */
    private class DescriptionWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measure the size
            webView.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Grid adapter over the product's own SKU list, the same list initChoiceView marked, so state
     * changes made in the click handler appear after notifyDataSetChanged.
     */
    public class SkuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ProductSkuB> skuList;

        public SkuAdapter(List<ProductSkuB> skuList, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.skuList = skuList;
        }

        @Override
        public int getCount() {
            return skuList.size();
        }

        @Override
        public Object getItem(int position) {
            return skuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the attribute text view on each recycled cell.
            SkuHolder holder;
            if (null == convertView) {
                holder = new SkuHolder();
                convertView = inflater.inflate(R.layout.activity_productsdetail_choice_item, null);
                holder.attributeText = convertView.findViewById(R.id.txt_attribute);
                convertView.setTag(holder);
            } else {
                holder = (SkuHolder) convertView.getTag();
            }

            final ProductSkuB sku = skuList.get(position);

            // Style comes only from states. An unknown value leaves whatever style the recycled
            // cell already had.
            switch (sku.getStates()) {
                case 2:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_unselect);
                    holder.attributeText.setTextColor(Color.parseColor("#CCCCCC"));
                    break;

                case 0:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_unselect);
                    holder.attributeText.setTextColor(Color.parseColor("#333333"));
                    break;

                case 1:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_selected);
                    holder.attributeText.setTextColor(Color.parseColor("#ffff4061"));
                    break;

                default:
                    break;
            }
            holder.attributeText.setText("" + sku.getAttribute());

            // The listener is set again on every bind because a recycled cell may now show a
            // different SKU.
            holder.attributeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only selectable SKUs react, so taps on the selected one or an out-of-stock
                    // one do nothing. Inside the loop the name sku means each list entry; after
                    // the loop it again means the tapped SKU captured from getView.
                    if (sku.getStates() == 0) {
                        for (int i = 0; i < skuList.size(); i++) {
                            ProductSkuB sku = skuList.get(i);
                            if (sku.getStates() == 1) {
                                sku.setStates(0);
                            }
                        }

                        // Shows the SKU's prices and express list first, then marks it selected
                        // and asks for a new price at the current quantity.
                        showSku(sku);

                        sku.setStates(1);
                        requestSkuPrice();
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        public final class SkuHolder {
            public TextView attributeText;
        }
    }


    /**
     * Grid adapter over the express companies of the SKU on show.
     */
    public class ExpressAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ExpressCompaniesB> expressList;

        public ExpressAdapter(List<ExpressCompaniesB> expressList, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.expressList = expressList;
        }

        /**
         * Swaps the list without redrawing, so callers follow it with notifyDataSetChanged, as
         * showExpressCompanies does.
         */
        public void setExpressList(List<ExpressCompaniesB> expressList) {
            this.expressList = expressList;
        }

        public List<ExpressCompaniesB> getExpressList() {
            return expressList;
        }

        @Override
        public int getCount() {
            return expressList.size();
        }

        @Override
        public Object getItem(int position) {
            return expressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpressHolder holder;
            if (null == convertView) {
                holder = new ExpressHolder();
                convertView = inflater.inflate(R.layout.activity_productsdetail_choice_item, null);
                holder.attributeText = convertView.findViewById(R.id.txt_attribute);
                convertView.setTag(holder);
            } else {
                holder = (ExpressHolder) convertView.getTag();
            }

            final ExpressCompaniesB express = expressList.get(position);

            // Uses the same state-to-style mapping as the SKU grid, with the company name as the
            // label.
            switch (express.getStates()) {
                case 2:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_unselect);
                    holder.attributeText.setTextColor(Color.parseColor("#CCCCCC"));
                    break;

                case 0:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_unselect);
                    holder.attributeText.setTextColor(Color.parseColor("#333333"));
                    break;

                case 1:
                    holder.attributeText.setBackgroundResource(R.drawable.productsdetail_item_selected);
                    holder.attributeText.setTextColor(Color.parseColor("#ffff4061"));
                    break;

                default:
                    break;
            }
            holder.attributeText.setText("" + express.getName());

            holder.attributeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only unselected companies react. The company is stored on the selected SKU
                    // at once, before the address lookup, and moving the highlight is left to the
                    // callbacks that follow loadAddresses.
                    if (express.getStates() == 0) {
                        showProgress();
                        if (null != selectedSku) {
                            selectedSku.setSelectExpress(express);
                        }
                        presenter.loadAddresses(express);
                    }

                }
            });

            return convertView;
        }

        public final class ExpressHolder {
            public TextView attributeText;
        }
    }
}
