/*
 * Shows one order's details. The order id passed in goes to OrderDetailPresenter, which returns
 * the order and the current time through onOrderItemLoaded. That callback fills the views and
 * creates the item holder and bottom action handler once. For status 20 it also runs a countdown
 * on the tip text, cancelled when a new one starts and when the screen is destroyed. The logistics
 * line opens the logistics screen when shipping info exists.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.controller.AppController;
import com.app.helper.ChatUtils;
import com.app.model.BaseConst;
import com.app.model.protocol.bean.OrderIndexB;
import com.app.param.FilterParam;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.order.OrderActions;
import com.app.qizhuli.order.OrderItemHolder;
import com.app.qizhuli.presenter.OrderDetailPresenter;
import com.app.qizhuli.view.OrderItemView;
import com.app.qzl.R;
import com.app.util.LogUtil;

/**
 * 订单详情
 * 
 */
public class OrderDetailsActivity extends QiBaseActivity implements
		View.OnClickListener, OrderItemView {

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new OrderDetailPresenter(this);
		}
		return presenter;
	}

	private OrderDetailPresenter presenter;

	private FilterParam orderParam;
	private TextView statusText;
	private TextView tipText;
	private TextView logisticsText;
	private TextView holderText;
	private TextView phoneText;
	private TextView addressText;
	private TextView amountText;
	private TextView freightText;
	private TextView payAmountText;
	private TextView serialNumberText;
	private TextView payTimerText;
	private View detailsView;
	private OrderItemHolder detailsHolder;
	private View bottomOperationView;

	private OrderActions operationHandler;
	// 待付款更新时间
	private CountDownTimer payCountDown = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderdetails);
		super.onCreateContent(savedInstanceState);
		// Without a param nothing is loaded and the views keep their layout text.
		if (getParam() != null) {
			orderParam = (FilterParam) getParam();
			// The presenter field is read directly, so getPresenter must have created it before
			// this line runs.
			presenter.setOrderId((int) orderParam.getId());
			presenter.loadOrder();
		}
		initViews();
	}

	void initViews() {
		setTitle(getResString(R.string.order_details));
		setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bottomOperationView = findViewById(R.id.layout_order_operation_bottom);
		statusText = (TextView) findViewById(R.id.txt_order_status);
		tipText = (TextView) findViewById(R.id.txt_order_tip);
		logisticsText = (TextView) findViewById(R.id.txt_logistics_info);
		holderText = (TextView) findViewById(R.id.txt_order_holder);// 收货人姓名
		phoneText = (TextView) findViewById(R.id.txt_order_phome);// 收货人电话
		addressText = (TextView) findViewById(R.id.txt_order_address);// 收货人地址
		amountText = (TextView) findViewById(R.id.txt_order_details_amount);// 商品金额
		freightText = (TextView) findViewById(R.id.txt_order_freight);// 运费
		payAmountText = (TextView) findViewById(R.id.txt_pay_money);// 实付款，合计
		serialNumberText = (TextView) findViewById(R.id.txt_serial_number);// 订单编号
		payTimerText = (TextView) findViewById(R.id.txt_pay_timer);// 支付时间
		detailsView = findViewById(R.id.layout_order_single_details);
	}

	@Override
	public void onOrderItemLoaded(long currentTime, OrderIndexB orderItem) {
		if (orderItem != null) {
			// The holder and the action handler are built only from the first order loaded; later
			// loads reuse them with that earlier order.
			if (detailsHolder == null) {
				detailsHolder = new OrderItemHolder(detailsView, orderItem) {
					@Override
					public void onDetailClick() {

					}
				};
			}
			setupOperation(orderItem);

			// Only status 20 with a positive surplus starts the countdown; any other status shows
			// status_text as the tip instead.
			if (orderItem.getStatus() == 20) {
				if (orderItem.getSurplus_at() > 0) {
					// The deadline is created_at plus surplus_at, minus the current time from the
					// presenter; for example 1000 + 900 - 1500 gives a 400 second countdown.
					int remaining = (int) (orderItem.getCreated_at()
							+ orderItem.getSurplus_at() - currentTime);
					LogUtil.log(BaseConst.DEBUG_TAG, "remaining:"+ remaining);
					startCountDown(remaining);
				}
			} else if (!TextUtils.isEmpty(orderItem.getStatus_text())) {
				tipText.setText(orderItem.getStatus_text());
			}

			if (!TextUtils.isEmpty(orderItem.getStatus_text())) {
				statusText.setText(orderItem.getStatus_text());
			}

			if (!TextUtils.isEmpty(orderItem.getReceiver_name())) {
				// Builds the label in grey and the name in dark text, separated by three spaces,
				// and renders them as HTML.
				StringBuffer buffer = new StringBuffer();
				buffer.append("<font color='#666666'>")
						.append(getResString(R.string.order_receiver_name))
						.append("</font>");
				buffer.append("<font color='#2D2D2D'>")
						.append("   " + orderItem.getReceiver_name())
						.append("</font>");
				holderText.setText(Html.fromHtml(buffer.toString()));
			}
			if (!TextUtils.isEmpty(orderItem.getMobile())) {
				StringBuilder builder = new StringBuilder(
						orderItem.getMobile());
				// Masks the fourth to seventh characters, so 12345678901 becomes 123****8901.
				builder.replace(3, 7, "****");
				phoneText.setText(builder.toString());
			}
			if (!TextUtils.isEmpty(orderItem.getAddress_detail())) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("<font color='#666666'>")
						.append(getResString(R.string.order_receiver_address))
						.append("</font>");
				buffer.append("<font color='#2D2D2D'>")
						.append("   " + orderItem.getAddress_detail())
						.append("</font>");
				addressText.setText(Html.fromHtml(buffer.toString()));
			}
			if (orderItem.getAmount() > 0) {
				amountText.setText("¥"
						+ ChatUtils.formatPrice(orderItem.getAmount()));
			}
			// Only the exact string "0" hides the freight and the paid amount; a value such as
			// "0.00" is still shown.
			if (!orderItem.getExpress_amount().equals("0")) {
				freightText.setText("¥" + orderItem.getExpress_amount());
			}
			if (!orderItem.getPay_amount().equals("0")) {
				payAmountText.setText("¥" + orderItem.getPay_amount());
			}
			if (!TextUtils.isEmpty(orderItem.getOrder_no())) {
				serialNumberText.setText(orderItem.getOrder_no());
			}
			if (!TextUtils.isEmpty(orderItem.getPaid_at_text())) {
				payTimerText.setText(orderItem.getPaid_at_text());
			}

			// The order is stored as the view's tag and the click listener attached only when
			// shipping text exists, so onClick can read the order back.
			if (orderItem.getShip_info() != null && !TextUtils.isEmpty(orderItem.getShip_info().getText())) {
				logisticsText.setText(orderItem.getShip_info().getText());
				logisticsText.setTag(orderItem);
				logisticsText.setOnClickListener(this);
			} else {
				logisticsText.setText(getResString(R.string.order_null_logistics));
			}

		}
	}

	private void startCountDown(long remaining) {
		// Seconds become milliseconds with a one-second tick. A remaining time of zero or less
		// makes CountDownTimer call onFinish at once, so an expired order shows the closed text
		// right away. A countdown from an earlier load is cancelled first.
		if (payCountDown != null) {
			payCountDown.cancel();
		}
		payCountDown = new CountDownTimer(remaining * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tipText.setText("剩余"+ ChatUtils.formatCountDown((int) millisUntilFinished)+ "自动关闭");
			}

			@Override
			public void onFinish() {
				tipText.setText(getResString(R.string.order_trading_close));
				payCountDown = null;
			}
		};
		payCountDown.start();

	}

	/**
	 * Creates the bottom action handler once; its showError shows any non-empty message and then
	 * closes this screen.
	 */
	private void setupOperation(OrderIndexB orderItem) {
		if (operationHandler == null) {
			operationHandler = new OrderActions(bottomOperationView, orderItem) {
				@Override
				protected void showError(String message) {
					if (!TextUtils.isEmpty(message)) {
						OrderDetailsActivity.this.showToast(message);
					}
					OrderDetailsActivity.this.finish();
				}
			};
			operationHandler.setReason(OrderActions.sourceKey);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_logistics_info) {// 跳转物流信息
			OrderIndexB orderItem = (OrderIndexB) v.getTag();
			// Opens logistics only for a tagged order with a positive id.
			if (orderItem != null && orderItem.getId() > 0) {
				AppController.getInstance().openLogistics((int) orderItem.getId());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from writing to tipText after the screen is gone.
		super.onDestroy();
		if (payCountDown != null) {
			payCountDown.cancel();
			payCountDown = null;
		}
	}

}
