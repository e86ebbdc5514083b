/*
 * Lists the user's factory orders in pages of ten, filtered by a status tab, with pull-down reload
 * and pull-up loading of more pages, and lets an order be cancelled with a chosen reason. Every
 * network call is started from the Handler by message code, and answers come back to onDataSuccess
 * or onDataError keyed by request type: 263 for an order page, 265 for the reason list, 257 for a
 * cancellation. The fields offset, status, order_id and orderList are shared between these paths.
 * A page request advances offset before it is sent and rolls it back when the page is empty or
 * fails.
 */
package com.torlatec.producer.core.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.OrderAdapter;
import com.torlatec.producer.bean.Order;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.Reason;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.view.BaseLayout.ClickListener;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity implements OnRefreshListener<ListView>,
	DataCallBack,OnCheckedChangeListener,OnItemClickListener,ClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	private OrderAdapter adapter;
	private AnimationAdapter animAdapter;
	private List<Order> orderList;
	private String factory_id;
	private String status;
	/**
	 * Page index, not a row count; URLs send offset*10.
	 */
	private int offset;
	/**
	 * Set by message 3 and read by message 4, so the reasons request must come before the
	 * cancellation.
	 */
	private String order_id;
	private final String ORDER = "https://api.vendor.example/order/producer/";
	private final String REASON = "https://api.vendor.example/order/reason";
	private final String CANCELLATION = "https://api.vendor.example/order/cancellation/";
	private Reason reason;
	
	/**
	 * Codes: 1 fetches a page with no dialog, 2 fetches a page with the loading dialog, 3 fetches
	 * cancel reasons, 4 posts a cancellation. This class sends only 1, 2 and 4 itself; the handler
	 * is also given to OrderAdapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// URL is built when the message is handled, so it uses the latest status and
				// offset; for example offset 2 and status "1" give ?limit=10&offset=20&status=1.
				GetDataHelper.getData(OrderActivity.this, 263, false,
						ORDER + factory_id+"?limit=10&offset="+offset*10+"&status="+status, 
						OrderActivity.this);
				break;
			case 2:
				GetDataHelper.getData(OrderActivity.this, 263, true,
						ORDER + factory_id+"?limit=10&offset="+offset*10+"&status="+status, 
						OrderActivity.this);
				LoadingDialog.showLoading(OrderActivity.this, null);
				break;
			case 3:
				order_id = msg.obj.toString();
				GetDataHelper.getData(OrderActivity.this, 265, true,
						REASON, OrderActivity.this);
				LoadingDialog.showLoading(OrderActivity.this, null);
				break;
			case 4:
				// The body carries the factory id and the reason text picked in showReason.
				Map<String, String> map = new HashMap<String,String>();
				map.put("factory_id", factory_id);
				map.put("reason", msg.obj.toString());
				GetDataHelper.getData(OrderActivity.this, 
						257, true,CANCELLATION+order_id, map, OrderActivity.this);	
				LoadingDialog.showLoading(OrderActivity.this, null);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	protected void onStop() {
		super.onStop();
		// Drops requests started for this screen; nothing refetches on return, as onStart and
		// onResume are not overridden.
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		// Read once and used in every order URL and in the cancellation body.
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("订单管理");
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setMode(Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放立即加载");
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		orderList = new ArrayList<Order>();
		adapter = new OrderAdapter(this,handler);
		adapter.setOrderList(orderList);
		animAdapter = new AlphaInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView.getRefreshableView());
		listView.setAdapter(animAdapter);
		// "9" matches radioButton1, the default tab, and offset 0 is the first page.
		status = "9";
		offset = 0;
		baseLayout.setListener(this);
		handler.sendEmptyMessage(1);
	}
	
	public void showReason() {
		Builder builder = new AlertDialog.Builder(this);
		// The reasons arrive as one pipe-separated string; "A|B|C" gives three items, and tapping
		// the second sends message 4 with "B".
		final String [] items = reason.getClose_reason().split("\\|");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	 Message message = handler.obtainMessage(4);
		    	 message.obj = items[which];
		    	 handler.sendMessage(message);
			     dialog.cancel();
		     }
		});
		builder.setPositiveButton("取消 ", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioButton1:
			status = "9";
			break;
		case R.id.radioButton2:
			status = "1";
			break;
		case R.id.radioButton3:
			status = "3";
			break;
		case R.id.radioButton4:
			status = "6";
			break;
		}
		// A tab change restarts at page 0 and empties the list at once; the 500 ms delayed fetch
		// then reads whatever status is current when it runs.
		offset = 0;
		orderList.clear();
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessageDelayed(1, 500);
		baseLayout.showLoading();
	}
	
	@OnClick(R.id.backButton)
	public void backClick(View view){
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 0, and pull-up moves to the next page before fetching.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			offset = 0;
		}else {
			offset++;
		}
		handler.sendEmptyMessage(2);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The list position is one ahead of the orderList index, so row 1 maps to
		// orderList.get(0).
		bundle.putString("order_id", orderList.get(position-1).getOrder_id());
		bundle.putString("shop_name", orderList.get(position-1).getShop_name());
		ActivityHelper.init(this).startActivityForResult(OrderDetailedActivity.class, bundle,
				257);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 257 here is the request code of the detail screen; an OK result reloads page 0 with the
		// dialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 257:
				offset = 0;
				handler.sendEmptyMessage(2);
				break;
			}
		}
	}

	@Override
	public void onErrorClick() {
		// Retries with the current status and offset.
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// Ends the pull animation for every response type, including reasons and cancellations.
		listView.onRefreshComplete();
		switch (type) {
		case 257:
			if (object instanceof Post) {
				ToastUtil.show(this, "取消订单成功");
				// A successful cancellation reloads the first page so the changed order shows its
				// new state.
				offset = 0;
				handler.sendEmptyMessage(2);
			}else {
				// Any other object is handed to ToastUtil as it is.
				ToastUtil.show(this, object);
			}
			break;
		case 265:
			if (object instanceof Reason) {
				reason = (Reason)object;
				showReason();
			}else {
				ToastUtil.show(this, object);
			}
			break;
		case 263:
			if (object instanceof List<?>) {
				// Page 0 replaces the list, while later pages append; an empty later page shows a
				// notice and steps back.
				if (offset == 0) {
					orderList.clear();
				}else {
					if (((List<Order>)object).size()<1) {
						ToastUtil.show(this, "暂无更多数据");
						// With offset 3 and an empty page, offset goes back to 2, so the next
						// pull-up asks for rows 30 onward again.
						offset--;
					}
				}
				// On page 0 the cleared list is refilled, so a reload replaces rather than
				// duplicates rows.
				orderList.addAll((List<Order>)object);
				if (orderList.size()>0) {
					baseLayout.showContent();
					adapter.notifyDataSetChanged();
				}else {
					baseLayout.showEmpty("暂无订单");
				}
			}else {
				ToastUtil.show(this, object);
				// A failed page rolls offset back so a retry asks for the same page; offset never
				// drops below 0.
				if (offset > 0) {
					offset--;
				}
				if (orderList.size()<1) {
					baseLayout.showError();
				}
			}
			break;
		}
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		// Only page requests roll back offset; reason and cancellation failures leave it
		// unchanged.
		if (type == 263 && offset > 0) {
			offset--;
		}
		// With no rows the full error view offers a retry through onErrorClick; otherwise a toast
		// keeps the rows already shown.
		if (orderList.size()<1) {
			baseLayout.showError();
		}else {
			ToastUtil.show(this, getResources().getString(R.string.network_error));
		}
		LoadingDialog.closeLoading();
		listView.onRefreshComplete();
	}
}
