/*
 * Collects a new merchant account's details on one form and sends them to MerchantPresenter2 to
 * apply. The MerchantsB being built is shared state. The category, location and opening-time
 * pickers each write their part into it when a choice is confirmed, and submitForm adds the typed
 * fields and submits it. The category picker exists only after loadMerchantTypes, started in
 * onAfterCreate, answers through onMerchantTypeLoaded. The location picker is built in initViews
 * and the time picker on its first tap. When the presenter calls onMerchantTypeRefresh, the screen
 * posts a refresh event and closes.
 */
package com.app.qizhuli.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.helper.ChatUtils;
import com.app.model.PubInfoConst;
import com.app.model.protocol.MerchantTypeP;
import com.app.model.protocol.UserSimpleP;
import com.app.model.protocol.bean.MerchantsB;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.presenter.MerchantPresenter2;
import com.app.qizhuli.view.MerchantTypeView;
import com.app.qzl.R;
import com.app.views.TimePickerDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewMerchantActivity extends QiBaseActivity implements
		View.OnClickListener, MerchantTypeView {

	/**
	 * Returns the same lazily created presenter as getMerchantPresenter, so the base class and
	 * this screen use one instance.
	 */
	@Override
	protected BasePresenter getPresenter() {
		return getMerchantPresenter();
	}

	private TextView restCountText, restCountPromptText; // 剩余次数 , 提示文本 id

	private EditText accountInput, phoneInput, passwordInput, confirmPasswordInput, merchantNameInput,
			leaderNameInput, averageConsumeInput, addressDetailInput;

	private TextView typeText, openTimeText, locationText;

	private View sureView;

	private OptionsPickerView typePicker;

	private OptionsPickerView locationPicker;

	private TimePickerDialog openTimePicker;

	private UserSimpleP userParam; // 用户的剩余认证次数

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_merchant);
		super.onCreateContent(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitle(getString(R.string.app_new_accompany_account));
		// 剩余次数相关
		restCountText = (TextView) findViewById(R.id.tv_app_rest_count);
		restCountPromptText = (TextView) findViewById(R.id.tv_app_rest_count_prompt);
		
		accountInput = (EditText) findViewById(R.id.et_account);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		passwordInput = (EditText) findViewById(R.id.et_pass);
		confirmPasswordInput = (EditText) findViewById(R.id.et_sure_pass);

		merchantNameInput = (EditText) findViewById(R.id.et_merchant_name);
		leaderNameInput = (EditText) findViewById(R.id.et_responsibility);
		averageConsumeInput = (EditText) findViewById(R.id.et_person_money);
		addressDetailInput = (EditText) findViewById(R.id.et_details_location);

		typeText = (TextView) findViewById(R.id.et_type);
		openTimeText = (TextView) findViewById(R.id.et_open_time);
		locationText = (TextView) findViewById(R.id.et_location);
		sureView = findViewById(R.id.v_sure);
		
		// Passed in through getParam; its choose type picks which remaining count is shown and is
		// also sent as the member level.
		userParam = (UserSimpleP) getParam();
		// Only the three known choose types fill the count and prompt; any other value leaves both
		// texts as the layout has them.
		if (userParam.getChoose_type() == MerchantActivity.CHOOSE_STAND){
			restCountText.setText(userParam.getSurplus_standard_member_num() );
			restCountPromptText.setText(R.string.app_rest_stand_count);
		} else if (userParam.getChoose_type() == MerchantActivity.CHOOSE_GOLD){
			restCountText.setText(userParam.getSurplus_gold_member_num() );
			restCountPromptText.setText(R.string.app_rest_gold_count);
		} else if (userParam.getChoose_type() == MerchantActivity.CHOOSE_DIAMOND){
			restCountText.setText(userParam.getSurplus_diamond_member_num());
			restCountPromptText.setText(R.string.app_rest_diamond_count);
		}

		bindClickListeners();
		initLocationPicker();

	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		// Categories are fetched after creation; until onMerchantTypeLoaded runs, typePicker stays
		// null and taps on the type field do nothing.
		getMerchantPresenter().loadMerchantTypes();
	}

	private void bindClickListeners() {
		sureView.setOnClickListener(this);
		typeText.setOnClickListener(this);
		locationText.setOnClickListener(this);
		openTimeText.setOnClickListener(this);
	}

	/**
	 * Created by whichever picker or submit reaches it first, so choices made in the pickers
	 * before submitting are kept and merged with the typed fields.
	 */
	private MerchantsB merchant;

	/**
	 * Checks the fields in a fixed order and shows a toast for the first failure only, mostly the
	 * field's own hint. The merchant is filled and sent only when every check passes. The password
	 * must also pass isValidPassword, and its match with the confirmation is checked last, after
	 * every field is known to be non-empty.
	 */
	private void submitForm() {
		if (ChatUtils.isEmpty(accountInput)) {
			showToast(accountInput.getHint().toString());
		} else if (ChatUtils.isEmpty(phoneInput)) {
			showToast(phoneInput.getHint().toString());
		} else if (ChatUtils.isEmpty(passwordInput)) {
			showToast(passwordInput.getHint().toString());
		} else if (passwordInput.getText().toString().trim().length() < 6 || passwordInput.getText().toString().trim().length() > 12) {
			showToast(R.string.txt_edt_hint_mobile_password);
		} else if (!ChatUtils.isValidPassword(passwordInput.getText()
				.toString())) {
			showToast(R.string.txt_edt_hint_password);
		} else if (ChatUtils.isEmpty(confirmPasswordInput)) {
			showToast(confirmPasswordInput.getHint().toString());
		} else if (ChatUtils.isEmpty(merchantNameInput)) {
			showToast(merchantNameInput.getHint().toString());
		} else if (ChatUtils.isEmpty(leaderNameInput)) {
			showToast(leaderNameInput.getHint().toString());
		} else if (ChatUtils.isEmpty(typeText)) {
			showToast(typeText.getHint().toString());
		} else if (ChatUtils.isEmpty(openTimeText)) {
			showToast(openTimeText.getHint().toString());
		} else if (ChatUtils.isEmpty(averageConsumeInput)) {
			showToast(averageConsumeInput.getHint().toString());
		} else if (ChatUtils.isEmpty(locationText)) {
			showToast(locationText.getHint().toString());
		} else if (ChatUtils.isEmpty(addressDetailInput)) {
			showToast(addressDetailInput.getHint().toString());
		} else if (!ChatUtils.isEqual(passwordInput.getText().toString(), confirmPasswordInput.getText().toString())) {
			showToast("两次输入的密码不一致~");
		}else {
			if (ChatUtils.isNull(merchant)) {
				merchant = new MerchantsB();
			}
			merchant.setLogin_name(accountInput.getText().toString());
			merchant.setPassword(passwordInput.getText().toString());
			merchant.setMobile(phoneInput.getText().toString());
			// The member level sent is the same choose type that selected the remaining count
			// shown at the top.
			merchant.setMember_level(userParam.getChoose_type());

			merchant.setMerchant_name(merchantNameInput.getText().toString());
			merchant.setLeader_name(leaderNameInput.getText().toString());
			// Average consumption is sent as a whole number parsed from the input text.
			merchant.setAverage_consume(Integer.parseInt(averageConsumeInput
					.getText().toString()));
			merchant.setAddress_detail(addressDetailInput.getText().toString());
			getMerchantPresenter().applyMerchant(merchant);
		}
	}

	private MerchantPresenter2 presenter;

	/**
	 * Creates the presenter on the first call and reuses it afterwards, so every view callback
	 * goes through one instance.
	 */
	protected MerchantPresenter2 getMerchantPresenter() {
		if (ChatUtils.isNull(presenter)) {
			presenter = new MerchantPresenter2(this);
		}
		return presenter;
	}

	@Override
	public void onMerchantTypeLoaded(final MerchantTypeP merchantType) {
		final List<String> names = new ArrayList<String>();
		final List<List<String>> subNames = new ArrayList<List<String>>();
		for (MerchantTypeP.CategoriesBean categoriesBean : merchantType.getCategories()) {
			names.add(categoriesBean.getName());
			List<String> subCategoryNames = new ArrayList<String>();
			for (MerchantTypeP.CategoriesBean.SubCategoriesBean subCategoriesBean : categoriesBean
					.getSub_categories()) {
				subCategoryNames.add(subCategoriesBean.getName());
			}
			subNames.add(subCategoryNames);

		}

		typePicker = new OptionsPickerView.Builder(this,
				new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						// Example: choosing 1 then 0 shows names[1]/subNames[1][0] and stores the
						// ids of getCategories().get(1) and its first sub-category.
						typeText.setText(names.get(options1) + "/"
								+ subNames.get(options1).get(option2));

						if (ChatUtils.isNull(merchant)) {
							merchant = new MerchantsB();
						}
						merchant.setBusiness_first_category_id(merchantType
								.getCategories().get(options1).getId());
						merchant.setBusiness_second_category_id(merchantType
								.getCategories().get(options1)
								.getSub_categories().get(option2).getId());

					}
				}).setTitleText(getResString(R.string.app_choose_type))
				.setCancelColor(Color.parseColor("#ff2d2d2d"))
				.setSubmitColor(Color.parseColor("#ff2d2d2d"))
				.setTitleColor(Color.parseColor("#ff3c3c3c")).setSubCalSize(13)
				.setTitleBgColor(R.color.color_transparent).setTitleSize(14)
				.setContentTextSize(15).setDividerType(WheelView.DividerType.WRAP).build();

		// Each load builds a new picker and replaces any earlier one.
		typePicker.setPicker(names, subNames);
	}

	/**
	 * Pairs each province with the city array at the same index in PubInfoConst, so the second
	 * wheel lists the cities of the chosen province.
	 */
	private void initLocationPicker() {
		final List<String> provinces = Arrays.asList(PubInfoConst.PROVINCES);
		final List<List<String>> cities = new ArrayList<List<String>>();
		for (int i = 0; i < PubInfoConst.CITYS.length; i++) {
			cities.add(Arrays.asList(PubInfoConst.CITYS[i]));
		}
		locationPicker = new OptionsPickerView.Builder(this,
				new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						locationText.setText(provinces.get(options1) + "/"
								+ cities.get(options1).get(option2));

						if (ChatUtils.isNull(merchant)) {
							merchant = new MerchantsB();
						}
						merchant.setProvince_name(provinces.get(options1));
						// Only names are stored for the location; the text shows them joined as
						// province/city.
						merchant.setCity_mame(cities.get(options1).get(option2));
					}
				}).setTitleText(getString(R.string.app_choose_location))
				.setCancelColor(Color.parseColor("#ff2d2d2d")).setSubCalSize(13)
				.setTitleSize(14).setTitleBgColor(R.color.color_transparent)
				.setContentTextSize(15).setSubmitColor(Color.parseColor("#ff2d2d2d"))
				.setTitleColor(Color.parseColor("#ff3c3c3c"))
				.setDividerType(WheelView.DividerType.WRAP).build();

		locationPicker.setPicker(provinces, cities);
	}

	/**
	 * Builds the opening-hours dialog; onClick calls this only when the dialog does not exist yet,
	 * so it is built once.
	 */
	public void initOpenTimePicker() {
		openTimePicker = new TimePickerDialog(this,
				getString(R.string.app_choose_open_time),
				new TimePickerDialog.OnTimeSelectListener() {

					@Override
					public void onTimeSelect(String startHour, String startMinute,
							String endHour, String endMinute) {
						// Rejects an end time that is not strictly after the start within one day.
						// For example, 09:30-09:30 and 22:00-02:00 are refused, while 09:00-18:30
						// passes. Nothing is stored on rejection.
						if ( Integer.parseInt(endHour) < Integer.parseInt(startHour) 
								|| (Integer.parseInt(startHour) == Integer.parseInt(endHour) && Integer.parseInt(startMinute) >= Integer.parseInt(endMinute))){
							showToast("请选择合适的时间~");
						} else {
							openTimeText.setText(startHour + ":" + startMinute
									+ "-" + endHour + ":" + endMinute);

							if (ChatUtils.isNull(merchant)) {
								merchant = new MerchantsB();
							}

							merchant.setBusiness_time_start(startHour + ":"
									+ startMinute);
							merchant.setBusiness_time_end(endHour + ":"
									+ endMinute);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Type does nothing until categories load; location and opening time build their picker if
		// it is missing before showing it.
		switch (v.getId()) {
		case R.id.et_type:
			if (!ChatUtils.isNull(typePicker)) {
				typePicker.show();
			}
			break;
		case R.id.et_location:
			if (ChatUtils.isNull(locationPicker)) {
				initLocationPicker();
			}
			locationPicker.show();
			break;
		case R.id.et_open_time:
			if (ChatUtils.isNull(openTimePicker)) {
				initOpenTimePicker();
			}
			openTimePicker.show();
			break;
		case R.id.v_sure:
			submitForm();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMerchantTypeRefresh() {
		showToast(getString(R.string.app_new_merchant_success));
		EventBus.getDefault().post(MerchantDetailActivity.AUTH_REFRESH_EVENT);
		finish();
	}

}
