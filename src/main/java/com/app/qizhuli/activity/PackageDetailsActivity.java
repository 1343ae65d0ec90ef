/*
 * Shows the products of one package and lets the user change the package quantity and each
 * product's courier before submitting. On creation it reads the page parameter's id and asks
 * ConfirmOrderPresenter2 to load the package detail. The presenter answers through
 * onConfirmSubmitted, which refills the shared products list and updates the total and the shown
 * quantity. The quantity buttons, the edit dialog and the courier picker only send requests to the
 * presenter; nothing in this class changes the shown quantity or rows except onConfirmSubmitted.
 */
package com.app.qizhuli.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.OrderParam;
import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.helper.ChatUtils;
import com.app.model.protocol.ConfirmOderP;
import com.app.model.protocol.bean.ConfirmOderB;
import com.app.qizhuli.presenter.ConfirmOrderPresenter2;
import com.app.qizhuli.view.ConfirmOrderSubmitView;
import com.app.qzl.R;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PackageDetailsActivity extends QiBaseActivity implements OnClickListener, ConfirmOrderSubmitView {
    private ListView listView;
    private ProductAdapter adapter;

    private ImageView minusButton;
    private ImageView plusButton;
    private TextView numText;
    private TextView totalPriceText;
    private TextView submitText;
    private TextView titleText;

    private ConfirmOrderPresenter2 presenter;
    /**
     * The same list instance is handed to ProductAdapter, so it is cleared and refilled in place
     * rather than reassigned; a new list here would leave the adapter showing stale rows.
     */
    private List<ConfirmOderB> products;

    /**
     * Rebuilt on every showExpressPicker call, so it always reflects the product that was tapped
     * last.
     */
    private OptionsPickerView expressPicker;

    @Override
    public BasePresenter getPresenter() {
        return ensurePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_package_details);
        initViews();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 商品列表
        listView = (ListView) findViewById(R.id.listView);

        // 减
        minusButton = (ImageView) findViewById(R.id.img_minus);
        plusButton = (ImageView) findViewById(R.id.img_plus);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        // 数量
        numText = (TextView) findViewById(R.id.tv_num);
        numText.setOnClickListener(this);

        // 总金额
        totalPriceText = (TextView) findViewById(R.id.txt_total_price);

        // 提交订单
        submitText = (TextView) findViewById(R.id.txt_submit);
        submitText.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.txt_top_center);
        titleText.setText(getResString(R.string.package_meal_details));
        titleText.setTextColor(Color.parseColor("#2A2A2A"));
        setLeftPic(R.drawable.icon_back_finish, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 商品列表
     *
     */
    private void initData() {
        products = new ArrayList<>();
        // The adapter starts on the empty list and only shows rows once onConfirmSubmitted fills
        // it.
        adapter = new ProductAdapter(products, this);

        listView.setAdapter(adapter);

        // 商品列表数据加载
        OrderParam p = (OrderParam) getParam();
        // Without a page parameter nothing is requested and the list stays empty.
        if (p != null) {
            ensurePresenter().loadPackageDetail(p.getId());
        }
    }

    /**
     * Lazily creates the single presenter. getPresenter and every click handler go through here,
     * so they all share one instance.
     */
    public ConfirmOrderPresenter2 ensurePresenter() {
        if (presenter == null) {
            presenter = new ConfirmOrderPresenter2(this);
        }
        return presenter;
    }

    @Override
    public void onConfirmSubmitted(ConfirmOderP p) {
        // When the response has no package, nothing on screen changes, including the quantity and
        // the total.
        if (!ChatUtils.isEmpty(p.getProduct_package())) {
            // An empty product list keeps the previous rows instead of clearing them.
            if(!ChatUtils.isEmpty(p.getProduct_package().getProducts())){
                products.clear();
                products.addAll(p.getProduct_package().getProducts());
                adapter.notifyDataSetChanged();
            }
            if (p.getTotal_amount() != null) {
                totalPriceText.setText(p.getTotal_amount());
            }
            // This text is the source of truth for the next quantity change, because onClick
            // parses it back into a number.
            numText.setText(p.getNum() + "");
        }
    }

    @Override
    public void onClick(View v) {
        String shownNum = numText.getText().toString();
        // The current quantity is read from the displayed text rather than a field. For example,
        // with "3" shown, minus requests 2 and plus requests 4.
        int num = Integer.valueOf(shownNum);
        switch (v.getId()) {
            case R.id.img_minus:
                // The quantity never goes below 1: with "1" shown, minus sends no request.
                if (num > 1) {

                    ensurePresenter().changePackageNum(num - 1);
                }
                break;
            case R.id.img_plus:
                ensurePresenter().changePackageNum(num + 1);
                break;
            case R.id.tv_num:
                showNumEditDialog(shownNum);
                break;
            case R.id.txt_submit:
                // Submitting only hands over to the app controller; no order data is passed from
                // this screen.
                AppController.getInstance().openPage(2);
                break;
            default:
                break;
        }
    }

    public void showExpressPicker(final int position) {
        // Company names are collected in the same order as the companies list, so the picker's
        // selected index maps straight back to a company.
        final List<ConfirmOderB.ExpressCompaniesBean> companies =  products.get(position).getExpress_companies();
        final List<String> items = new ArrayList<>();
        for(int i = 0; i < companies.size(); i++){
            items.add(companies.get(i).getName());
        }
        //条件选择器
        expressPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picker is single-level, so only options1 is used. It sends the tapped
                // product's id and the chosen company's id.
                ensurePresenter().changePackageExpress(products.get(position).getId(),companies.get(options1).getId());
            }
        })
                .setTitleText(getResString(R.string.express_type))
                .setCancelColor(Color.parseColor("#ff2d2d2d"))
                .setSubmitColor(Color.parseColor("#ff2d2d2d"))
                .setTitleColor(Color.parseColor("#ff3c3c3c"))
                .setSubCalSize(13)
                .setTitleBgColor(R.color.color_transparent)
                .setTitleSize(16)
                .setContentTextSize(15)
                .setDividerType(WheelView.DividerType.WRAP)
                .build();
        expressPicker.setPicker(items);
        expressPicker.show();
    }

    /**
     * 编辑数量弹窗
     *
     * @param currNum
     */
    public void showNumEditDialog(final String currNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View numEditView = inflater.inflate(R.layout.dialog_num_edit, null);
        final EditText numEdit = (EditText) numEditView.findViewById(R.id.et_num);
        numEdit.setText(currNum);
        // Puts the cursor after the prefilled digits so typing appends to them.
        numEdit.setSelection(currNum.length());
        numEdit.setFocusable(true);

        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newVal = s.toString();
                // length is taken before the "0" branch, so after a revert to currNum the leading-zero
                // branch still sees length 1.
                int length = s.toString().length();


                // 第一个以0替代不进行加载
                if (newVal.equals("0")) {
                    // Typing a lone "0" restores the previous value. With currNum "3", clearing to
                    // "0" puts "3" back; setText runs this watcher again on "3", which passes
                    // untouched.
                    newVal = currNum;
                    numEdit.setText(newVal);
                    numEdit.setSelection(numEdit.getText().length());
                }

                // 去掉前置的0
                if (length > 1 && newVal.startsWith("0")) {
                    // Strips one leading zero per pass. Each replace re-enters the watcher, so
                    // "007" becomes "07" and then "7".
                    s.replace(0, 1, "");
                    numEdit.setSelection(numEdit.getText().length());
                }
            }
        });

        builder.setTitle(getResString(R.string.change_buy_num));
        builder.setView(numEditView);
        builder.setPositiveButton(getResString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editNum = numEdit.getText().toString();
                // Nothing is requested for an empty, zero or too large quantity; the dialog simply
                // closes.
                if (editNum.equals("0") || editNum.equals("")) {
                    return;
                }
                try {
                    // A value outside the int range throws NumberFormatException here, and is
                    // swallowed.
                    ensurePresenter().changePackageNum(Integer.valueOf(editNum));
                } catch (NumberFormatException e) {
                }
            }
        });
        // Has no action of its own; the button only closes the dialog.
        builder.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Builds one row per product. Its items list is the activity's products list, so refills there
     * show up after notifyDataSetChanged.
     */
    public class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ConfirmOderB> items;
        private Context context;

        public ProductAdapter(List<ConfirmOderB> items, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        /**
         * Replaces the list reference without notifying; the caller has to call
         * notifyDataSetChanged afterwards.
         */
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
            // The row position doubles as the id, so ids are not stable across refills.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder = null;
            // Child views are looked up only when a row is first inflated. Recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = inflater.inflate(R.layout.activity_package_details_item, null);
                holder.previewImage = (ImageView) convertView.findViewById(R.id.imgView_preview);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.goldMemberAmountText = (TextView) convertView.findViewById(R.id.txt_gold_member_amount);
                holder.standardMemberAmountText = (TextView) convertView.findViewById(R.id.txt_standard_member_amount);
                holder.numUpperText = (TextView) convertView.findViewById(R.id.txt_num_upper);
                holder.amountText = (TextView) convertView.findViewById(R.id.txt_amount);
                // Added once when the row is inflated. Recycled rows keep the strike-through because
                // every row gets it.
                holder.amountText.getPaint().setFlags(holder.amountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.skuText = (TextView) convertView.findViewById(R.id.txt_sku);
                holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
                holder.expressText = (TextView) convertView.findViewById(R.id.txt_express);
                holder.expressFeeText = (TextView) convertView.findViewById(R.id.txt_express_fee);
                holder.numSingleText = (TextView) convertView.findViewById(R.id.txt_num_single);
                holder.priceSingleText = (TextView) convertView.findViewById(R.id.txt_price_single);
                holder.bottomView =  convertView.findViewById(R.id.view_bottom);
                holder.productLayout =  (RelativeLayout)convertView.findViewById(R.id.rl_product);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            final ConfirmOderB item = items.get(position);
            // 预览图
            if (!ChatUtils.isBlank(item.getImage_url())){
                Glide.with(context).load(item.getImage_url())
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default)
                        .into(holder.previewImage);
            } else {
                // Clears any Glide load still attached to a recycled row, so it does not keep the
                // previous product's picture when this product has no image URL.
                Glide.clear(holder.previewImage);
            }
            // 商品名
            holder.nameText.setText(item.getName()+"");
            holder.goldMemberAmountText.setText(item.getGold_member_amount()+"");
            holder.standardMemberAmountText.setText(item.getStandard_member_amount()+"");
            // 零售价
            holder.amountText.setText("零售价¥"+item.getAmount());

            // 商品的数量
            holder.numUpperText.setText("x"+item.getNum()+"");

            // The empty-text branch is needed because rows are recycled; without it a product with
            // no SKU would show the previous row's SKU.
            if(item.getProduct_sku()!=null){
                holder.skuText.setText("规格:"+item.getProduct_sku());
            } else {
                holder.skuText.setText("");
            }
            holder.expressText.setText(item.getExpress_company_name());
            // Listeners are reattached on every bind so they capture this row's current position
            // and item, not those of the row that was recycled.
            holder.expressText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExpressPicker(position);
                }
            });
            holder.priceText.setText("¥ "+item.getMember_amount());
            holder.expressFeeText.setText("¥ " +item.getExpress_amount());

            holder.numSingleText.setText("共"+item.getNum()+"件商品");
            holder.priceSingleText.setText("¥ " +item.getSub_total_amount());

            // Only the last row shows the bottom view. The GONE branch resets recycled rows that
            // were last before.
            if(position == items.size()-1){
                holder.bottomView.setVisibility(View.VISIBLE);
            }else{
                holder.bottomView.setVisibility(View.GONE);
            }
            holder.productLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail page of the single product in this row, using its product
                    // id rather than the row id.
                    AppController.getInstance().openProductDetail(item.getProduct_id());
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so that binding needs no further findViewById calls.
         */
        public final class ProductViewHolder {
            private ImageView previewImage;
            private TextView nameText;// 商品名称
            private TextView goldMemberAmountText;
            private TextView standardMemberAmountText;
            private TextView amountText;// 价格
            private TextView numUpperText;
            private TextView skuText;
            private TextView priceText;
            private TextView expressText;
            private TextView expressFeeText;
            private TextView numSingleText;
            private TextView priceSingleText;
            private View bottomView;
            private RelativeLayout productLayout;
        }
    }
}
