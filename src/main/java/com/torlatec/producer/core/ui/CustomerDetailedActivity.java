/*
 * Shows one customer's details, lets the user dial the customer's numbers, opens the customer's
 * orders and edits the customer note. Both network calls go through the handler: message 1 fetches
 * the details as request type 515 and message 2 posts a new note as type 257, and onDataSuccess
 * and onDataError pick the outcome by that same type number. The fetched CustomerDetailed is kept
 * in detailed and read later by setData and by the order button, so the order button relies on the
 * first fetch having succeeded. onStop hands this activity to RequestManager.cancelAll.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.CustomerDetailed;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 客户详情页面
 *
 */
@ContentView(R.layout.activity_customer_detailed)
public class CustomerDetailedActivity extends BaseActivity implements BaseLayout.ClickListener ,DataCallBack{
	@ViewInject(R.id.baseLayout)BaseLayout baseLayout;
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.customer_name)TextView customer_name;
	@ViewInject(R.id.customer_mobile)TextView customer_mobile;
	@ViewInject(R.id.shop_name)TextView shop_name;
	@ViewInject(R.id.tel)LinearLayout tel;
	@ViewInject(R.id.customer_tel)TextView customer_tel;
	@ViewInject(R.id.order_amount)TextView order_amount;
	@ViewInject(R.id.order_num)TextView order_num;
	@ViewInject(R.id.note)TextView note;
	private CustomerDetailed detailed;
	private String customer_id;
	
	/**
	 * Handler message 1 appends the customer id directly to this base and adds the factory id as a
	 * query parameter.
	 */
	private final String CUSTOMERDETAILED = "http://api.producer.example/customer/details/";
	/**
	 * The note update goes to this base plus the customer id, with factory_id and memo as the form
	 * values.
	 */
	private final String MEMO = "http://api.producer.example/customer/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		// Views must be injected before initData, which writes to title and baseLayout.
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
		title.setText("客户信息");
		// The caller must pass a Bundle under the extra key "bundle" holding customer_id, or
		// getBundleExtra returns null and this line throws.
		customer_id = getIntent().getBundleExtra("bundle").getString("customer_id");
		baseLayout.setListener(this);
		// The first load goes through handler message 1, the same path the retry button uses in
		// onErrorClick.
		handler.sendEmptyMessage(1);
	}
	public void setData(){
		// An empty customer_id in the response counts as no customer, so the empty view is shown
		// instead of the fields.
		if(TextUtils.isEmpty(detailed.getCustomer_id())){
			baseLayout.showEmpty();
		}else{
			baseLayout.showContent();
			customer_name.setText(detailed.getCustomer_name());
			customer_mobile.setText(detailed.getMobile());
			shop_name.setText(detailed.getShop_name());
			// With no landline the whole tel row is hidden, leaving only the mobile number to tap.
			if(TextUtils.isEmpty(detailed.getTel())){
				tel.setVisibility(View.GONE);
			}else{
				tel.setVisibility(View.VISIBLE);
				customer_tel.setText(detailed.getTel());
			}
			// Price and order count are shown as returned, e.g. a price of 120 shows ￥120 and an
			// order count of 3 shows 共3笔.
			order_amount.setText("￥"+detailed.getPrice());
			order_num.setText("共"+detailed.getOrder_num()+"笔");
			note.setText(detailed.getMemo());
		}
	}
	@OnClick(R.id.back_layout)
	public void backClick(View v){
		finish();
	}
	/**
	 * 拨打电话
	 * @param v
	 */
	@OnClick({R.id.customer_mobile,R.id.customer_tel})
	public void callClick(View v){
		// Both the mobile and the landline views route here, and whatever text the tapped view
		// shows is dialled. ACTION_DIAL only opens the dialer with the number filled in and does
		// not place the call.
		if(!TextUtils.isEmpty(((TextView)v).getText().toString())){
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+((TextView)v).getText().toString()));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
		}else{
			ToastUtil.show(this, "抱歉，该客户暂无电话");
		}
	}
	/**
	 * 订单信息
	 * @param v
	 */
	@OnClick(R.id.order_info)
	public void order_infoClick(View v){
		Bundle bundle = new Bundle();
		// detailed is null until the first fetch succeeds, so this needs the details to have
		// loaded.
		bundle.putString("shop_id", detailed.getShop_id());
		ActivityHelper.init(this).startActivity(CustomerOrderActivity.class, bundle);
	}
	/**
	 * 客户备注
	 * @param v
	 */
	@OnClick(R.id.memo)
	public void noteClick(View v){
		Bundle bundle = new Bundle();
		bundle.putString("title", "客户备注");
		// The note currently on screen becomes the starting text, and request code 257 ties the
		// edited result back to onActivityResult.
		bundle.putString("content", note.getText().toString()+"");
		ActivityHelper.init(this).startActivityForResult(EditActivity.class, bundle, 257);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 257:
				// The new note is shown at once, before the server answers, and is then handed to
				// handler message 2 for upload.
				note.setText(data.getStringExtra("content"));
				Message message = new Message();
				message.what = 2;
				message.obj = data.getStringExtra("content");
				handler.sendMessage(message);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Created during construction, so it runs on the main thread. Message 1 is the details fetch,
	 * and message 2 is the note upload with the new text in msg.obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Type 515 is the tag that onDataSuccess and onDataError check to route the
				// details response.
				GetDataHelper.getData(CustomerDetailedActivity.this, 515, false, CUSTOMERDETAILED+customer_id+"?factory_id="+UserHelper.init(CustomerDetailedActivity.this).getUserInfo().getFactory_id(), CustomerDetailedActivity.this);
				break;
			case 2:
				Map<String, String> map = new HashMap<String, String>();
				map.put("factory_id", UserHelper.init(CustomerDetailedActivity.this).getUserInfo().getFactory_id());
				map.put("memo", msg.obj.toString());
				// Type 257 matches the note branch in onDataSuccess, which closes the dialog
				// opened on the next line.
				GetDataHelper.getData(CustomerDetailedActivity.this, 257, true, MEMO+customer_id, map, CustomerDetailedActivity.this);
				LoadingDialog.showLoading(CustomerDetailedActivity.this, "正在提交...");
				break;
				
			default:
				break;
			}
		};
	};
	@Override
	public void onErrorClick() {
		// Switches back to the loading view, then repeats the same details fetch.
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 515:
			// Any other object for 515 counts as a failure and shows the error view.
			if(object instanceof CustomerDetailed){
				detailed = (CustomerDetailed)object;
				setData();
			}else{
				baseLayout.showError();
			}
			break;
		case 257:
			if(object instanceof Post){
				ToastUtil.show(this, "修改备注成功");
			}else{
				// A non-Post result is shown as its toString text.
				ToastUtil.show(this, object.toString());
			}
			LoadingDialog.closeLoading();
			break;

		default:
			break;
		}
	}
	@Override
	public void onDataError(int type, String error) {
		// Only a failed details fetch changes the page. A failed note upload keeps the locally
		// shown note and just reports the network error.
		if(type == 515){
			baseLayout.showError();
		}else{
			LoadingDialog.closeLoading();
			ToastUtil.show(this, getResources().getString(R.string.network_error));
		}
	}
}
