/*
 * Lets the user change an order's goods amount and shipping fee, showing a live total before
 * sending both values to the server. initData reads order_id, total_amount and shipping_fee from
 * the "bundle" extra of the launching intent, pre-fills both fields and attaches watchers that
 * keep the total label equal to their sum. completeClick checks both fields and asks for
 * confirmation; confirming posts message 1 to the handler, which sends the request tagged 257.
 * onDataSuccess matches that tag and finishes with RESULT_OK when a Post comes back, while
 * onDataError only reports a network error.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 *修改金额
 */
@ContentView(R.layout.activity_modify_money)
public class ModifyMoneyActivity extends BaseActivity implements DataCallBack {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.total)
	TextView total;
	@ViewInject(R.id.goods_money)
	EditText goods_money;
	@ViewInject(R.id.freight)
	EditText freight;
	/**
	 * initData parses total_amount and shipping_fee with Double.parseDouble and no catch, so the
	 * launching intent must supply both as numeric strings.
	 */
	private String shipping_fee, total_amount, order_id;
	/**
	 * The request address is this base followed by factory_id, "/" and order_id.
	 */
	private final String MODIFYMONEY = "https://api.shop.example/order/amount/";
	private String factory_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		// Injection must run before initData, which uses the injected views right away.
		ViewUtils.inject(this);
		initData();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the requests RequestManager holds for this activity when the screen stops.
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("修改订单金额");
		order_id = getIntent().getBundleExtra("bundle").getString("order_id");
		total_amount = getIntent().getBundleExtra("bundle").getString(
				"total_amount");
		shipping_fee = getIntent().getBundleExtra("bundle").getString(
				"shipping_fee");
		// The goods amount is derived as total minus shipping fee, e.g. total "120.00" and fee
		// "10.00" give 110.0, formatted by CommonHelper.
		goods_money
				.setText(CommonHelper
						.with()
						.format(Double.parseDouble(total_amount)
								- Double.parseDouble(shipping_fee)));
		freight.setText(shipping_fee);
		total.setText("￥" + total_amount);
		// Recomputes the total as goods plus freight on every edit, and an empty field counts as
		// "0.00", e.g. goods 100 with freight empty shows 100.
		goods_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A partial number such as "." leaves the total as it was.
				try {
					total.setText("￥"
							+ CommonHelper.with().format(
									Double.parseDouble(TextUtils.isEmpty(goods_money
											.getText().toString()) ? "0.00"
											: goods_money.getText().toString())
											+ Double.parseDouble(TextUtils
													.isEmpty(freight.getText()
															.toString()) ? "0.00"
													: freight.getText().toString())));
				} catch (NumberFormatException e) {
				}
			}

		});
		// Same sum as the goods watcher, so editing either field refreshes the total.
		freight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					total.setText("￥"
							+ CommonHelper.with().format(
									Double
											.parseDouble(TextUtils.isEmpty(goods_money
													.getText().toString()) ? "0.00"
													: goods_money.getText()
															.toString())
											+ Double.parseDouble(TextUtils
													.isEmpty(freight.getText()
															.toString()) ? "0.00"
													: freight.getText().toString())));
				} catch (NumberFormatException e) {
				}
			}

		});
	}

	/**
	 * Message 1 builds the parameters from the trimmed fields and sends the request tagged 257.
	 * The loading dialog is closed again in onDataSuccess or onDataError.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, String> map = new HashMap<String, String>();
				// "amount" carries the goods value alone, not the displayed total.
				map.put("amount", goods_money.getText().toString().trim());
				map.put("shipping_fee", freight.getText().toString().trim());
				GetDataHelper.getData(ModifyMoneyActivity.this,
						257, true, MODIFYMONEY
								+ factory_id + "/" + order_id, map,
						ModifyMoneyActivity.this);
				LoadingDialog.showLoading(ModifyMoneyActivity.this, "正在提交...");
				break;

			default:
				break;
			}
		}
	};

	@OnClick(R.id.backLayout)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.completeTV)
	public void completeClick(View v) {
		// Only emptiness is checked here; the fields' text is sent as typed after trimming.
		if (TextUtils.isEmpty(goods_money.getText().toString())) {
			ToastUtil.show(ModifyMoneyActivity.this, "请填写货款");
		} else if (TextUtils.isEmpty(freight.getText().toString())) {
			ToastUtil.show(ModifyMoneyActivity.this, "请填写运费");
		} else {
			SweetAlertDialog dialog = new SweetAlertDialog(
					ModifyMoneyActivity.this,
					SweetAlertDialog.NORMAL_TYPE);
			dialog.show();
			// The prompt shows the original total_amount so the user can compare it with the new
			// sum.
			dialog.setContentText("是否修改订单金额？\n原价￥"
					+ CommonHelper.with().format(
							Double.parseDouble(total_amount)));
			dialog.showCancelButton(true);
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					// The dialog is cancelled before the request is queued.
					sweetAlertDialog.cancel();
					handler.sendEmptyMessage(1);
				}
			});
			dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			});
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 257:
			// Only a Post result counts as success; any other object is shown as toast text and
			// the screen stays open.
			if (object instanceof Post) {
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.show(ModifyMoneyActivity.this, object);
			}
			break;

		default:
			break;
		}
		// Runs after the switch, so the dialog closes for every request type.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		// On failure the entered values stay in place, so the user can submit again.
		LoadingDialog.closeLoading();
		ToastUtil.show(ModifyMoneyActivity.this,
				getResources().getString(R.string.network_error));
	}
}
