/*
 * Shows the refund request for one order. initData reads order_sn from the intent's "bundle" extra
 * and posts message 1. The handler then requests the refund for this order and the user's factory
 * under code 769 while a loading dialog shows. onDataSuccess stores the Refund, and setData fills
 * the fields. The error view's retry repeats message 1, and a phone button opens the dialer with
 * the service number.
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
import com.torlatec.producer.bean.Refund;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.Date;

/**
 * 退款页面
 *
 */
@ContentView(R.layout.activity_refund)
public class RefundActivity extends BaseActivity implements DataCallBack, BaseLayout.ClickListener {

	@ViewInject(R.id.title) TextView title;					// 标题
	@ViewInject(R.id.baseLayout) BaseLayout baseLayout; 	// 加载容器
	@ViewInject(R.id.linearLayout) LinearLayout linearLayout;
	@ViewInject(R.id.is_return) TextView is_return;			//是否需要退货
	@ViewInject(R.id.return_reason) TextView return_reason;	//退款原因
	@ViewInject(R.id.return_amount) TextView return_amount;	//退款金额
	@ViewInject(R.id.apply_time) TextView apply_time;		//申请时间
	@ViewInject(R.id.refuse_reason) TextView refuse_reason;	//拒绝退款原因
	@ViewInject(R.id.handle_result) TextView handle_result;	//审核结果
	
	private final String REFUND = "http://api.vendor.example/refund/details/";
	private Refund refund;
	private String order_sn;
	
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
		title.setText("退款详情");
		order_sn = getIntent().getBundleExtra("bundle").getString("order_sn");
		
		baseLayout.setListener(this);
		handler.sendEmptyMessage(1);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The factory id is read from UserHelper at request time and sent as a query
				// parameter, with the order number in the path.
				GetDataHelper.getData(RefundActivity.this, 769, false, REFUND + order_sn + "?factory_id=" + UserHelper.init(RefundActivity.this).getUserInfo().getFactory_id(), RefundActivity.this);
				LoadingDialog.showLoading(RefundActivity.this,null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A blank refund_id means no refund exists for the order and shows the empty view.
	 */
	public void setData() {
		if(TextUtils.isEmpty(refund.getRefund_id())) {
			baseLayout.showEmpty("暂无数据");
		} else {
			baseLayout.showContent();
			is_return.setText("0".equals(refund.getReturn_goods()) ? "需要退货" : "不需要退货");
			return_reason.setText(refund.getRefund_reason());
			// As an example of the date step below, a create_time of 1500000000 seconds becomes
			// 1500000000000 milliseconds before it is formatted.
			return_amount.setText("￥" + refund.getAmount());
			// 接口返回的是秒级时间戳
			apply_time.setText(CommonHelper.with().formatDate(new Date(Long.parseLong(refund.getCreate_time())*1000), "yyyy-MM-dd  HH:mm:ss"));
			refuse_reason.setText(refund.getRefuse_reason());
			
			// The refusal section is hidden first and shown only for status "1". Status "0" means
			// under review and "2" approved; any other value leaves handle_result's text
			// unchanged.
			linearLayout.setVisibility(View.GONE);
			if("0".equals(refund.getStatus())) {
				handle_result.setText("管理员审核中");
			} else if("1".equals(refund.getStatus())) {
				linearLayout.setVisibility(View.VISIBLE);
				handle_result.setText("拒绝退款");
			} else if("2".equals(refund.getStatus())) {
				handle_result.setText("同意退款");
			}
		}
	}

	@OnClick(R.id.back)
	public void backClick(View view) {
		finish();
	}
	
	@OnClick(R.id.phone)
	public void phoneClick(View view) {
		// ACTION_DIAL opens the dialer with the number filled in and places no call itself, so no
		// call permission is involved.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.getResources().getString(R.string.service_phone_tip)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onDataSuccess(int responseCode, int requestTag, Object content) {
		switch (responseCode) {
		case 769:
			if(content instanceof Refund) {
				refund = (Refund) content;
				setData();
			} else {
				baseLayout.showError();
			}
			break;

		default:
			break;
		}
		// The loading dialog is closed after every success callback, whatever the response code or
		// content.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int responseCode, String message) {
		LoadingDialog.closeLoading();
		// Any request error shows the error view, whose retry goes through onErrorClick.
		baseLayout.showError();
	}

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}
}
