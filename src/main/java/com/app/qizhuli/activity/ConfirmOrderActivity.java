/*
 * Builds the order confirmation screen for three kinds of order, chosen by the ActivityParams
 * type: 1, 2 (shown as 套餐 packages), and any other value, which orders the first product from the
 * params. addViewAction starts the matching presenter load. onOrderConfirmed fills the product
 * list, count, total and delivery address from the response, and the submit button sends the
 * matching submit call with the chosen address id. The address can be replaced through
 * MyAddressActivity, which is started with request code 450, and onActivityResult writes the new
 * address into the field and the three address texts.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.ActivityParams;
import com.app.param.AddressParam;
import com.app.controller.navigation.AppController;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.ConfirmOderP;
import com.app.model.protocol.bean.AddressesInfoB;
import com.app.model.protocol.bean.ConfirmOderB;
import com.app.model.protocol.bean.ProductB;
import com.app.qizhuli.presenter.ConfirmOrderPresenter;
import com.app.qizhuli.view.ConfirmOrderView;
import com.app.qzl.R;
import com.app.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class ConfirmOrderActivity extends QiBaseActivity implements View.OnClickListener, ConfirmOrderView {

    private TextView submitButton;
    private TextView totalPriceText;
    private TextView numText;
    private TextView consigneeText;
    private TextView phoneText;
    private TextView addressText;
    private ListView listView;

    /**
     * Filled from the response in onOrderConfirmed; type 2 reads product_list, and every other
     * type reads products.
     */
    private List<ConfirmOderB> products;
    /**
     * Set only for types other than 1 and 2, from the first entry of the params' products; the
     * submit call reuses its SKU, quantity and express choice.
     */
    private ProductB product;
    /**
     * Delivery address whose id every submit call sends; it is set from the response and then
     * replaced by onActivityResult.
     */
    private AddressesInfoB address;

    private OrderAdapter adapter;

    private ConfirmOrderPresenter presenter = null;

    private ActivityParams param;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_confirmorder);
        super.onCreateContent(savedInstanceState);
        param = (ActivityParams) getParam();
        // finish() only schedules closing, so the view lookups below still run; addViewAction
        // checks param again before loading anything.
        if (param == null)
            finish();

        submitButton = (TextView) findViewById(R.id.txt_submit);
        totalPriceText = (TextView) findViewById(R.id.txt_total_price);
        numText = (TextView) findViewById(R.id.txt_num);
        consigneeText = (TextView) findViewById(R.id.txt_consignee);
        phoneText = (TextView) findViewById(R.id.txt_phone_number);
        addressText = (TextView) findViewById(R.id.txt_address);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onOrderConfirmed(ConfirmOderP p) {
        if (param.getType() == 1) {
            products = p.getProducts();
        } else if (param.getType() == 2) {
            products = p.getProduct_list();
        } else {
            products = p.getProducts();
        }

        adapter = new OrderAdapter(products, this);
        listView.setAdapter(adapter);

        // Type 2 counts packages with getNum, and all other types count goods with getTotal_sum.
        if (param.getType() == 2) {
            numText.setText("共（ " + p.getNum() + " ）件套餐");
        } else {
            numText.setText("共（ " + p.getTotal_sum() + " ）件商品");
        }
        // The address from the response becomes the delivery address until the user picks another.
        address = p.getUser_address();
        consigneeText.setText(address.getReceiver_name() + "");
        phoneText.setText(address.getMobile() + "");
        addressText.setText(address.getProvince_name() + address.getCity_name() + address.getAddress_detail());
        totalPriceText.setText(p.getTotal_amount());

    }

    /**
     * Binds the order's product rows from the list passed in; setItems swaps that list without
     * notifying, so a caller must call notifyDataSetChanged afterwards.
     */
    public class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ConfirmOderB> items;
        private ImageLoader imageLoader = new ImageLoader(-1);

        public OrderAdapter(List<ConfirmOderB> items, Context context) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void setItems(List<ConfirmOderB> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids simply follow the row position.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered; recycled rows carry
            // their ViewHolder in the tag, so the lookups run once per row view.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.activity_confirmorder_item, null);
                holder.imageView = (CircleImageView) view.findViewById(R.id.imgView_preview);
                holder.imageView.setRadius(5, 5);
                holder.nameText = (TextView) view.findViewById(R.id.txt_name);
                holder.goldMemberAmountText = (TextView) view.findViewById(R.id.txt_gold_member_amount);
                holder.standardMemberAmountText = (TextView) view.findViewById(R.id.txt_standard_member_amount);
                holder.numUpperText = (TextView) view.findViewById(R.id.txt_num_upper);
                holder.amountText = (TextView) view.findViewById(R.id.txt_amount);
                // The strike-through on the retail price is added once here, because the holder's
                // views keep it when the row is reused.
                holder.amountText.getPaint().setFlags(holder.amountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.skuText = (TextView) view.findViewById(R.id.txt_sku);
                holder.priceText = (TextView) view.findViewById(R.id.txt_price);
                holder.expressText = (TextView) view.findViewById(R.id.txt_express);
                holder.expressFeeText = (TextView) view.findViewById(R.id.txt_express_fee);
                holder.numSingleText = (TextView) view.findViewById(R.id.txt_num_single);
                holder.priceSingleText = (TextView) view.findViewById(R.id.txt_price_single);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ConfirmOderB item = items.get(position);
            // Item fields differ by source. The image prefers product_image_url over image_url (with
            // neither, a reused row's picture is cleared), and the name prefers product_name over name.
            if (!TextUtils.isEmpty(item.getProduct_image_url())) {
                imageLoader.displayImage(item.getProduct_image_url(), holder.imageView);
            } else if (!TextUtils.isEmpty(item.getImage_url())) {
                imageLoader.displayImage(item.getImage_url(), holder.imageView);
            } else {
                Glide.clear(holder.imageView);
            }
            if (!TextUtils.isEmpty(item.getProduct_name())) {
                holder.nameText.setText(item.getProduct_name() + "");
            } else {
                holder.nameText.setText(item.getName() + "");
            }

            // Every text below is set on each bind, since a recycled row still shows the previous
            // item's values.
            holder.goldMemberAmountText.setText(item.getGold_member_amount() + "");
            holder.standardMemberAmountText.setText(item.getStandard_member_amount() + "");
            holder.amountText.setText("零售价¥" + item.getAmount());
            holder.numUpperText.setText("x" + item.getNum());
            // Items with a selected SKU take the spec and express name from it, and the express
            // text is cleared when that SKU has no selected express so a recycled row loses the
            // old name; other items use product_sku and express_company_name.
            if (item.getSelectSku() != null) {
                holder.skuText.setText("规格:" + item.getSelectSku().getAttribute());
                if (item.getSelectSku().getSelectExpress() != null) {
                    holder.expressText.setText(item.getSelectSku().getSelectExpress().getName() + "");
                } else {
                    holder.expressText.setText("");
                }
            } else {
                holder.skuText.setText("规格:" + item.getProduct_sku());
                holder.expressText.setText(item.getExpress_company_name() + "");
            }
            holder.priceText.setText(item.getMember_amount());
            holder.expressFeeText.setText(item.getExpress_amount());
            holder.numSingleText.setText("共" + item.getNum() + "件商品");
            holder.priceSingleText.setText(item.getSub_total_amount() + "");
            return view;
        }

        public final class ViewHolder {
            private CircleImageView imageView;
            private TextView nameText;
            private TextView goldMemberAmountText;
            private TextView standardMemberAmountText;
            private TextView numUpperText;// 商品数量
            private TextView amountText;
            private TextView skuText;
            private TextView priceText;
            private TextView expressText;
            private TextView expressFeeText;
            private TextView numSingleText;
            private TextView priceSingleText;
        }
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        // Without params the screen is already finishing.
        if (param == null) {
            return;
        }

        setTitle("确认订单");

        setLeftPic(R.drawable.icon_back_finish, this);

        // The progress indicator is shown first, and each branch then requests the preview for its
        // order type, matching the submit branch in onClick.
        showProgress();
        if (param.getType() == 1) {
            presenter.loadOrder();
        } else if (param.getType() == 2) {
            presenter.loadComboOrder();
        } else {
            List<ProductB> products = param.getProducts();
            // With no product to order, the screen closes before the click listeners are attached.
            if (products == null || products.size() <= 0) {
                finish();
                return;
            }
            product = products.get(0);
            // Example: a first product with SKU id 12, selected quantity 2 and express id 3 leads
            // to loadSingleOrder(12, 2, 3), and the same three values are sent again on submit.
            presenter.loadSingleOrder(product.getSelectSku().getId(), product.getSelectNum(), product.getSelectSku().getSelectExpress().getId());
        }
        findViewById(R.id.txt_changeAddress).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ConfirmOrderPresenter(this);
        }

        return presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK is read as an address result; when the result carries
        // no address, the current user's stored address is used instead.
        if (resultCode == RESULT_OK) {
            AddressesInfoB model = (AddressesInfoB) AppController.getInstance().getFormExtra(data);
            if (model == null) {
                address = AppDataController.getInstance().getCurrentUser().getUser_address();
            } else {
                address = model;
            }
            consigneeText.setText(address.getReceiver_name() + "");
            phoneText.setText(address.getMobile() + "");
            addressText.setText(address.getProvince_name() + address.getCity_name() + address.getAddress_detail());

        } else {
            // When the address request (450) ends with any other result, the current user's stored
            // address is reloaded and shown in place of what was on screen.
            if (requestCode == 450) {
                address = AppDataController.getInstance().getCurrentUser().getUser_address();
                consigneeText.setText(address.getReceiver_name() + "");
                phoneText.setText(address.getMobile() + "");
                addressText.setText(address.getProvince_name() + address.getCity_name() + address.getAddress_detail());
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_changeAddress: {
                AddressParam addressParam = new AddressParam();
                // The address screen gets type 2 for package orders and type 1 for every other
                // type, along with the address now in use.
                if (param.getType() == 2)
                    addressParam.type = 2;
                else
                    addressParam.type = 1;
                addressParam.setAddress(address);
                // Request code 450 is the one onActivityResult checks when the address screen
                // returns without RESULT_OK.
                goToForResult(MyAddressActivity.class, addressParam, 450);
                break;
            }
            case R.id.txt_submit:
                // The submit call follows the same type split as the load in addViewAction, and
                // each passes the id of the current address.
                if (param.getType() == 1) {
                    presenter.submitOrder(address.getId());
                } else if (param.getType() == 2) {
                    presenter.submitComboOrder(address.getId());
                } else {
                    presenter.submitSingleOrder(product.getSelectSku().getId(), product.getSelectNum(), product.getSelectSku().getSelectExpress().getId(), address.getId());
                }
                break;
            // The top-left ids close the screen; setLeftPic in addViewAction passes this activity
            // as their listener.
            case R.id.btn_top_left:
            case R.id.iv_top_left:
            case R.id.view_top_left:
                finish();
                break;
        }
    }
}
