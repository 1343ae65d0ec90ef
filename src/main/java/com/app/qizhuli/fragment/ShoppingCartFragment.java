/*
 * Shows the shopping cart as a pull-to-refresh list whose rows, count, title and empty state are
 * all read from the ShopCartPresenter's item list, so each change to that list is followed by
 * notifyDataSetChanged or a title and empty-state update. User actions go to the presenter:
 * pulling the list, selecting, changing a quantity, deleting, batch deleting and submitting. The
 * presenter is built with this fragment as its ShopCartView, and results arrive in onCartLoaded,
 * onCartRefresh, onCartAmount and onSelectionSubmitted. Selection changes go through a debounced
 * Handler task that asks the presenter for a new total. The select-all image stores its on/off
 * state as a Boolean view tag, which the row adapter keeps in step with presenter.isAllChecked.
 */
package com.app.qizhuli.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.activity.QiBaseFragment;
import com.app.param.ActivityParams;
import com.app.param.FilterParam;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.AmountDetailP;
import com.app.model.protocol.ShopCartsP;
import com.app.model.protocol.bean.ShopCartsB;
import com.app.qizhuli.dialog.ReviewDialog;
import com.app.qizhuli.activity.ConfirmOrderActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.presenter.ShopCartPresenter;
import com.app.qizhuli.view.ShopCartView;
import com.app.qzl.R;
import com.app.widget.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * 购物车
 */
public class ShoppingCartFragment extends QiBaseFragment implements View.OnClickListener, ShopCartView {
    private PullToRefreshListView refreshLayout;//下拉刷新列表
    private ListView listView;
    private ShopCartPresenter presenter;
    private CartAdapter adapter;
    private ImageView checkAllView;
    private TextView totalText;
    private TextView purchaseText;
    private View manageLayout;
    /**
     * Created lazily by scheduleCalculation on the thread that first calls it, and stays null
     * until the first selection change or non-empty load.
     */
    private Handler handler;
    private ImageLoader imageLoader = new ImageLoader(-1);

    /**
     * Posted only through scheduleCalculation, so several quick selection changes lead to a single
     * calculateAmount call.
     */
    private Runnable calculationTask = new Runnable() {
        @Override
        public void run() {
            // 调用计算总金额
            presenter.calculateAmount();
        }
    };

    /**
     * 是否显示返回按钮
     */
    private boolean showBackButton = false;

    /**
     * Must be set before onActivityCreated, because the back icon is only added there; setting it
     * later still decides whether the purchase link also opens MainActivity.
     */
    public void setShowBackButton(boolean show) {
        this.showBackButton = show;
    }

    /**
     * Runs from onActivityCreated and needs the root view set in onCreateView. The header's right
     * text and every footer button are routed to this fragment's onClick.
     */
    private void initViews() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView = refreshLayout.getRefreshableView();
        checkAllView = (ImageView) findViewById(R.id.imgView_check);
        // The select-all tag starts as false, so the unboxing cast in onClick never meets a null
        // tag.
        checkAllView.setTag(false);
        totalText = (TextView) findViewById(R.id.txt_total);
        manageLayout = findViewById(R.id.layout_manage);
        purchaseText = (TextView) findViewById(R.id.txt_purchase);

        // The adapter keeps no copy of the cart and reads presenter.getItems() on every call.
        adapter = new CartAdapter(getActivity());
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshListener);

        setTitle("购物车");
        setRightTxt("管理", this);

        checkAllView.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        findViewById(R.id.txt_confim).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_delete).setOnClickListener(this);
    }

    /**
     * 延迟计算商品金额
     */
    private void scheduleCalculation() {
        // Each call cancels any pending run and restarts the 666 ms delay, so only the last change
        // of a burst fires: changes at 0 ms and 300 ms give one calculateAmount at about 966 ms.
        if (null == handler) {
            handler = new Handler();
        }
        handler.removeCallbacks(calculationTask);
        handler.postDelayed(calculationTask, 666L);
    }


    /**
     * 更新标题
     */
    private void updateTitle() {
        // The empty state is updated first so the visible views match the count used in the title,
        // e.g. 3 items gives 购物车（3）.
        updateEmptyState();
        if (presenter.getItems().size() > 0) {
            setTitle("购物车（" + presenter.getItems().size() + "）");
        } else {
            setTitle("购物车");
        }
    }

    /**
     * 更新空状态
     */
    private void updateEmptyState() {
        // Empty means zero items. The empty picture, empty text and purchase link are shown, and
        // the divider, buy bar and manage bar are hidden. The non-empty branch does not show the
        // manage bar again; only the header's manage button does that.
        boolean empty = presenter.getItems().size() <= 0;
        if (empty) {
            findViewById(R.id.imgView_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
            purchaseText.setVisibility(View.VISIBLE);

            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.layout_buy_choice).setVisibility(View.GONE);
            manageLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.imgView_empty).setVisibility(View.GONE);
            findViewById(R.id.txt_empty).setVisibility(View.GONE);
            purchaseText.setVisibility(View.GONE);

            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_buy_choice).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull down calls presenter.refresh and pull up calls presenter.loadMore; the spinner is
     * stopped in requestDataFinish.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            presenter.loadMore();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from ConfirmOrderActivity or a product page shows
        // the current cart.
        presenter.refresh();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created once and reused; the adapter, the listeners and the delayed calculation all
        // reach this same instance through the field.
        if (null == presenter) {
            presenter = new ShopCartPresenter(this);
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopcart, container, false);
        setRootView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        if (showBackButton) {
            setLeftPic(R.drawable.icon_back_finish, this);
        }
    }

    /**
     * 购物车加载完成
     *
     * @param p 购物车列表
     */
    @Override
    public void onCartLoaded(ShopCartsP p) {
        // The adapter is null only if this callback arrives before initViews has run.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        // A new load clears the select-all state. The branch tests the size of the loaded products
        // list, while the title shows the presenter's item count.
        checkAllView.setTag(false);
        checkAllView.setImageResource(R.drawable.activity_shoppingcart_uncheck);

        if (p.getProducts().size() > 0) {
            setTitle("购物车（" + presenter.getItems().size() + "）");
            // Recalculation is scheduled only when products exist; an empty cart shows 0 straight
            // away.
            scheduleCalculation();
        } else {
            setTitle("购物车");
            totalText.setText("0");
        }

        updateEmptyState();
    }

    /**
     * 购物车刷新完成
     */
    @Override
    public void onCartRefresh() {
        updateTitle();
        // After the title and empty state are updated, the manage bar is hidden whatever its
        // previous state.
        manageLayout.setVisibility(View.GONE);

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新商品总价格
     *
     * @param amountDetailP 商品总价格实体类
     */
    @Override
    public void onCartAmount(AmountDetailP amountDetailP) {
        // A null amount shows 0; otherwise the member total is turned into text by string
        // concatenation.
        if (null == amountDetailP) {
            totalText.setText("0");
        } else {
            totalText.setText(amountDetailP.getTotal_member_amount()+"");
        }
    }

    /**
     * 跳转确认订单
     */
    @Override
    public void onSelectionSubmitted() {
        // Called back after presenter.submitSelected from the confirm button, and passes
        // ActivityParams(1) to ConfirmOrderActivity.
        goTo(ConfirmOrderActivity.class, new ActivityParams(1));
    }

    @Override
    public void onClick(View v) {
        // Each group of three ids covers the header's button, icon and container, so the tap is
        // handled whichever of them receives it.
        switch (v.getId()) {
            // 返回
            case R.id.btn_top_left:
            case R.id.iv_top_left:
            case R.id.view_top_left:
                getActivity().finish();
                break;
            // 管理
            case R.id.btn_top_right:
            case R.id.iv_top_right:
            case R.id.view_top_right:
                // The manage bar toggles only while the cart has items.
                if (presenter.getItems().size() > 0) {
                    if (manageLayout.getVisibility() == View.VISIBLE) {
                        manageLayout.setVisibility(View.GONE);
                    } else {
                        manageLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 全选
            case R.id.imgView_check:
                // The tag holds the current select-all state. The tap flips it, applies it to
                // every item through the presenter, and then schedules a recalculation and redraws
                // the rows.
                if ((boolean) checkAllView.getTag()) {
                    checkAllView.setTag(false);
                    presenter.setAllChecked(false);
                    checkAllView.setImageResource(R.drawable.activity_shoppingcart_uncheck);
                } else {
                    checkAllView.setTag(true);
                    presenter.setAllChecked(true);
                    checkAllView.setImageResource(R.drawable.activity_shoppingcart_check);
                }
                //选择全部显示计算
                scheduleCalculation();
                adapter.notifyDataSetChanged();
                break;
            // 取消管理
            case R.id.txt_cancel:
                manageLayout.setVisibility(View.GONE);
                break;
            // 确定
            case R.id.txt_confim:
                // Any merchant auth value other than 1 shows ReviewDialog with that value instead
                // of submitting.
                if (presenter.getMerchantAuth() != 1) {
                    new ReviewDialog((QiBaseActivity) getActivity(), presenter.getMerchantAuth()).showDialog();
                } else {
                    showProgress("");
                    presenter.submitSelected();
                }
                break;
            // 删除选中（商品）
            case R.id.txt_delete:
                // Deletes every selected item through the presenter after showing the progress
                // indicator.
                showProgress("");
                presenter.batchDelete();
                break;
            // 去采购
            case R.id.txt_purchase:
                // Broadcasts action.app.current.tab with tab 0 through the presenter's navigator.
                // When this fragment has its back button, it also opens MainActivity.
                Intent intent = new Intent();
                intent.setAction("action.app.current.tab");
                final FilterParam filterParam = new FilterParam();
                filterParam.setCurrentTab(0);
                presenter.getNavigator().sendLocalBroadcast(intent, filterParam);
                if (showBackButton) {
                    goTo(MainActivity.class);
                }
                break;
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull-to-refresh spinner after the base class handles the end of a request.
        refreshLayout.onRefreshComplete();
    }

    /**
     * Adapter over the presenter's item list. It is also the click listener for every control in a
     * row and finds the row's ShopCartsB from a keyed tag rather than from a position.
     */
    public class CartAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;

        public CartAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Count and items are read live, so the list shows presenter changes only after
            // notifyDataSetChanged.
            return presenter.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when items are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopCartsB cartsB = presenter.getItems().get(position);
            CartViewHolder holder;
            // A view without a holder tag is inflated fresh; a recycled view reuses its holder and
            // is rebound in full below.
            if (convertView == null || convertView.getTag() == null) {
                holder = new CartViewHolder();
                convertView = inflater.inflate(R.layout.activity_shoppingcart_item, parent, false);
                convertView.setTag(null);

                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.imgView_check);
                holder.previewImage = (CircleImageView) convertView.findViewById(R.id.imgView_preview);
                holder.previewImage.setRadius(5, 5);
                holder.goldAmountText = (TextView) convertView.findViewById(R.id.txt_gold_member_amount);
                holder.standardAmountText = (TextView) convertView.findViewById(R.id.txt_standard_member_amount);
                holder.amountText = (TextView) convertView.findViewById(R.id.txt_amount);
                // The strike-through is added once per inflated row, and recycled rows keep it.
                holder.amountText.getPaint().setFlags(holder.amountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.minusButton = (ImageView) convertView.findViewById(R.id.imgView_minus);
                holder.numEdit = (EditText) convertView.findViewById(R.id.edt_num);
                holder.plusButton = (ImageView) convertView.findViewById(R.id.imgView_plus);
                holder.deleteView = convertView.findViewById(R.id.txt_delete);
                holder.loseEfficacyText = (TextView) convertView.findViewById(R.id.txt_lose_efficacy);
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenuLayout);

                convertView.setTag(holder);
            } else {
                holder = (CartViewHolder) convertView.getTag();
            }

            // A recycled row may still have its swipe menu open, so the menu is closed before
            // binding.
            holder.swipeMenu.quickClose();
            // An empty image URL falls back to the default image, so a recycled row does not keep
            // the previous product's picture.
            if (!TextUtils.isEmpty(cartsB.getProduct_image_url())) {
                imageLoader.displayImage(cartsB.getProduct_image_url(), holder.previewImage);
            } else {
                holder.previewImage.setImageResource(R.drawable.default_image);
            }
            holder.nameText.setText(cartsB.getProduct_name() + "");
            holder.goldAmountText.setText(cartsB.getGold_member_amount() + "");
            holder.standardAmountText.setText(cartsB.getStandard_member_amount() + "");
            holder.amountText.setText("零售价¥" + cartsB.getAmount());
            holder.numEdit.setText(cartsB.getNum() + "");

            // For invalid items the checkbox is hidden with INVISIBLE, which keeps its space, and
            // the lose-efficacy label is shown; their checked state is not drawn.
            if (cartsB.isIs_valid()) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.loseEfficacyText.setVisibility(View.GONE);

                if (cartsB.isChecked()) {
                    holder.checkImage.setImageResource(R.drawable.activity_shoppingcart_item_check_small);
                } else {
                    holder.checkImage.setImageResource(R.drawable.activity_shoppingcart_item_uncheck_small);
                }
            } else {
                holder.checkImage.setVisibility(View.INVISIBLE);
                holder.loseEfficacyText.setVisibility(View.VISIBLE);
            }
            // Each control carries the bean under the layout-id key. Minus and plus also carry the
            // quantity EditText as their plain tag, so the shared onClick can reach both.
            holder.deleteView.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.deleteView.setOnClickListener(this);
            holder.minusButton.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.plusButton.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.minusButton.setTag(holder.numEdit);
            holder.plusButton.setTag(holder.numEdit);
            holder.minusButton.setOnClickListener(this);
            holder.plusButton.setOnClickListener(this);
            holder.checkImage.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.checkImage.setOnClickListener(this);
            holder.nameText.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.nameText.setOnClickListener(this);
            holder.previewImage.setTag(R.layout.activity_shoppingcart_item, cartsB);
            holder.previewImage.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            ShopCartsB cartsB = (ShopCartsB) v.getTag(R.layout.activity_shoppingcart_item);
            // The plain tag is set only on minus and plus, so for the other controls edtNum is
            // null and unused.
            final EditText edtNum = (EditText) v.getTag();

            switch (v.getId()) {
                // 选择
                case R.id.imgView_check:
                    // The calculation is scheduled before the toggle but runs after the delay, so
                    // it sees the new state. Only this row's image is redrawn, without
                    // notifyDataSetChanged, and then the select-all image is matched to
                    // presenter.isAllChecked.
                    ImageView image = (ImageView) v;
                    scheduleCalculation();

                    cartsB.setChecked(!cartsB.isChecked());
                    if (cartsB.isChecked()) {
                        image.setImageResource(R.drawable.activity_shoppingcart_item_check_small);
                    } else {
                        image.setImageResource(R.drawable.activity_shoppingcart_item_uncheck_small);
                    }

                    if (presenter.isAllChecked()) {
                        checkAllView.setTag(true);
                        checkAllView.setImageResource(R.drawable.activity_shoppingcart_check);
                    } else {
                        checkAllView.setTag(false);
                        checkAllView.setImageResource(R.drawable.activity_shoppingcart_uncheck);
                    }
                    break;
                // 跳转商品详情
                case R.id.txt_name:
                case R.id.imgView_preview:
                    AppController.getInstance().openProductDetail(cartsB.getProduct_id());
                    break;
                // Decreases by multiple_num but never below start_order_num, and does nothing once
                // num is at or below it. For example, num 10 with start 6 and multiple 6 gives 4,
                // which is clamped to 6; at num 6 nothing happens.
                case R.id.imgView_minus:
                    if (null != cartsB) {
                        int num = cartsB.getNum();
                        if (num > cartsB.getStart_order_num()) {
                            int result = num - cartsB.getMultiple_num();
                            if (result < cartsB.getStart_order_num()) {
                                result = cartsB.getStart_order_num();
                            }
                            showProgress("");
                            // The bean and the text field are updated locally at once, and
                            // presenter.updateNum is given the same number for the item id.
                            cartsB.setNum(result);
                            presenter.updateNum(cartsB.getId(), result);
                            edtNum.setText(result + "");
                        }
                    }
                    break;
                case R.id.imgView_plus:
                    if (null != cartsB) {
                        int num = cartsB.getNum();
                        // Adds one multiple_num step, e.g. 12 with multiple 6 gives 18, followed
                        // by the same local update and updateNum call as the minus case.
                        int result = num + cartsB.getMultiple_num();
                        showProgress("");
                        cartsB.setNum(result);
                        presenter.updateNum(cartsB.getId(), result);
                        edtNum.setText(result + "");
                    }
                    break;
                case R.id.txt_delete:
                    // Deletes this single row by id and also passes the bean to the presenter.
                    showProgress("");
                    presenter.deleteItem(cartsB.getId(), cartsB);
                    break;
            }
        }

        /**
         * Holds one row's views so that recycled rows skip the findViewById lookups.
         */
        private class CartViewHolder {
            private SwipeMenuLayout swipeMenu;//滑动控件
            private TextView nameText;//标题
            private ImageView checkImage;
            private CircleImageView previewImage;//圆形图片
            private TextView goldAmountText;//金签会员
            private TextView standardAmountText;//标准会员
            private TextView amountText;//商品零售价
            private TextView loseEfficacyText;//失效
            private ImageView minusButton;//减
            private EditText numEdit;//输入框
            private ImageView plusButton;//加
            private View deleteView;//删除
        }

    }
}
