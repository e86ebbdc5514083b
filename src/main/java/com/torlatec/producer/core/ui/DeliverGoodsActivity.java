/*
 * Records the shipment of one order: the user types or scans a tracking number, picks a courier,
 * and submits both to the server. The courier comes back from ExpressActivity under request 257
 * and the scanned number from CaptureActivity under 258, both through onActivityResult.
 * completeClick checks that both values are present before handler message 1 posts them as type
 * 257. A Post reply returns RESULT_OK to the caller and closes the page.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;
import com.torlatec.producer.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 发货页面
 *
 */
@ContentView(R.layout.activity_deliver_goods)
public class DeliverGoodsActivity extends BaseActivity implements  DataCallBack{
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.express_sn)ClearEditText express_sn;
	@ViewInject(R.id.express_company)TextView express_company;
	/**
	 * Set only from ExpressActivity's result, and completeClick refuses to submit while it is
	 * empty.
	 */
	private String shipping_id;
	private String order_id;
	private String factory_id;
	private final String SHIPMENTS = "http://api.producer.example/shipments/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.cancelAll(this);
	}
	@Override
	public void initData() {
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("发货");
		// The order to ship must arrive inside the extra named bundle, and it forms the last part
		// of the request path.
		order_id = getIntent().getBundleExtra("bundle").getString("order_id");
	}
	
	@OnClick(R.id.back_layout)
	public void backClick(View v){
		finish();
	}
	/**
	 * 扫描
	 * @param v
	 */
	@OnClick(R.id.scan_layout)
	public void scanClick(View v){
		ActivityHelper.init(this).startActivityForResult(CaptureActivity.class, 258);
	}
	/**
	 * 快递公司
	 * @param v
	 */
	@OnClick(R.id.express_company)
	public void express_companyClick(View v){
		Bundle bundle = new Bundle();
		// Passes the current choice along, which is null before the first pick.
		bundle.putString("shipping_id", shipping_id);
		ActivityHelper.init(this).startActivityForResult(ExpressActivity.class, bundle, 257);
	}
	/**
	 * 完成
	 * @param v
	 */
	@OnClick(R.id.complete)
	public void completeClick(View v){
		// The tracking number is checked first, so when both values are missing only its toast
		// shows.
		if(TextUtils.isEmpty(express_sn.getText().toString())){
			ToastUtil.show(this, "请填写订单号");
		}else if(TextUtils.isEmpty(shipping_id)){
			ToastUtil.show(this, "请选择快递公司");
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, String> map = new HashMap<String, String>();
				map.put("shipping_id", shipping_id);
				map.put("invoice_no", express_sn.getText().toString());
				// Posts shipping_id and invoice_no to SHIPMENTS followed by the factory id and the
				// order id.
				GetDataHelper.getData(DeliverGoodsActivity.this, 257, true, SHIPMENTS+factory_id+"/"+order_id, map, DeliverGoodsActivity.this);
				LoadingDialog.showLoading(DeliverGoodsActivity.this, "正在提交...");
				break;
				
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 257:
				// name is only displayed, and shipping_id is what gets submitted.
				shipping_id = data.getStringExtra("shipping_id");
				express_company.setText(data.getStringExtra("name"));
				break;
			case 258:
				// The scanned number overwrites whatever was typed.
				express_sn.setText(data.getStringExtra("invoice_no"));
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 257:
			if(object instanceof Post){
				ToastUtil.show(this, "发货成功");
				// RESULT_OK tells the opening screen that the order was shipped.
				setResult(RESULT_OK);
				finish();
			}else{
				// Any other reply is passed to the toast as it is.
				ToastUtil.show(this, object);
			}
			break;

		default:
			break;
		}
		LoadingDialog.closeLoading();
	}
	@Override
	public void onDataError(int type, String error) {
		LoadingDialog.closeLoading();
		ToastUtil.show(this, getResources().getString(R.string.network_error));
	}
}
