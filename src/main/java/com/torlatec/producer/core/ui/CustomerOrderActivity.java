/*
 * Lists one shop's orders as an expandable list with pull-down refresh and pull-up paging. offset
 * counts pages of 10, so page n asks the server for offset n*10, and onRefresh, onActivityResult,
 * onDataSuccess and onDataError all move it. Requests go through the handler: message 1 is the
 * first or retried load, and message 2 is a refresh or next page that also shows LoadingDialog;
 * both use type 519. Each result replaces or extends the shared list that the adapter reads.
 * Tapping a row opens that order's detail for a result, and a RESULT_OK reply reloads from page 0.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.CustomerOrderAdapter;
import com.torlatec.producer.bean.CustomerOrder;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户订单页面
 *
 */
@ContentView(R.layout.activity_customer_order)
public class CustomerOrderActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>,BaseLayout.ClickListener ,DataCallBack,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	
	@ViewInject(R.id.baseLayout)BaseLayout baseLayout;
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.listView)PullToRefreshExpandableListView listView;
	private CustomerOrderAdapter adapter;
	/**
	 * A zero-based page index, not a row offset. The request URL multiplies it by 10 to match
	 * limit=10.
	 */
	private int offset;
	/**
	 * This list object is handed to the adapter once and is only cleared and appended afterwards,
	 * never reassigned.
	 */
	private List<CustomerOrder> list;
	private String factory_id;
	private String shop_id;
	
	private final String CUSTOMERORDER = "http://api.producer.example/order/producer/";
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
	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		// factory_id and shop_id both go into the request path, so they are read before the first
		// request.
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("订单管理");
		// The caller must pass shop_id inside the extra named bundle, as CustomerDetailedActivity
		// does.
		shop_id = getIntent().getBundleExtra("bundle").getString("shop_id");
		
		// Scrolling is blocked while a refresh runs. BOTH allows pulling from the top to refresh
		// and from the bottom to load more, and onRefresh tells the two apart by the current mode.
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即刷新");
		
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放立即加载");
		
		listView.setOnRefreshListener(this);
		listView.getRefreshableView().setOnChildClickListener(this);
		listView.getRefreshableView().setOnGroupClickListener(this);
		// Null removes the default expand arrow, because every group is expanded in code after
		// each load.
		listView.getRefreshableView().setGroupIndicator(null);
		
		adapter = new CustomerOrderAdapter(this);
		list = new ArrayList<CustomerOrder>();
		adapter.setList(list);
		listView.getRefreshableView().setAdapter(adapter);
		offset = 0;
		
		baseLayout.setListener(this);
		handler.sendEmptyMessage(1);
	}
	@OnClick(R.id.back_layout)
	public void backClick(View v){
		finish();
	}
	/**
	 * 刷新 和 加载更多
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// A pull from the top restarts at page 0, and any other pull asks for the next page. For
		// example, offset 2 becomes 3 and requests offset=30. A failed or empty page steps it back
		// later.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			offset = 0;
		}else{
			offset++;
		}
		handler.sendEmptyMessage(2);
	}
	/**
	 * 点击子Item时
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Bundle bundle = new Bundle();
		// Child and group clicks open the same group's order, so childPosition is not used.
		bundle.putString("order_id", list.get(groupPosition).getOrder_id());
		ActivityHelper.init(this).startActivityForResult(OrderDetailedActivity.class, bundle, 257);
		return true;
	}
	/**
	 * 点击组Item时
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		// Returning true consumes the tap, so the group does not collapse or expand before the
		// detail page opens.
		Bundle bundle = new Bundle();
		bundle.putString("order_id", list.get(groupPosition).getOrder_id());
		ActivityHelper.init(this).startActivityForResult(OrderDetailedActivity.class, bundle, 257);
		return true;
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Page size is fixed at 10, e.g. offset 1 sends limit=10&offset=10.
				GetDataHelper.getData(CustomerOrderActivity.this, 519, false, CUSTOMERORDER+factory_id+"/"+shop_id+"?limit=10&offset="+offset*10, CustomerOrderActivity.this);
				break;
			case 2:
				GetDataHelper.getData(CustomerOrderActivity.this, 519, true, CUSTOMERORDER+factory_id+"/"+shop_id+"?limit=10&offset="+offset*10, CustomerOrderActivity.this);
				LoadingDialog.showLoading(CustomerOrderActivity.this, null);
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
				// After the detail page reports RESULT_OK, the list reloads from the first page
				// with the loading dialog.
				offset = 0;
				handler.sendEmptyMessage(2);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 请求成功时
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// The pull indicator is reset first, whatever the result type.
		listView.onRefreshComplete();
		switch (type) {
		case 519:
			if(object instanceof List<?>){
				// Page 0 replaces the list and later pages append to it. An empty later page adds
				// nothing, shows a toast and steps back, so the next pull asks for it again.
				if(offset == 0){
					list.clear();
				}else if(((List<CustomerOrder>)object).size() < 1){
					ToastUtil.show(this, "暂无更多数据");
					offset--;
				}
				list.addAll((List<CustomerOrder>)object);
				// Every group is expanded after each load so its children show without a tap.
				if(list.size() > 0){
					baseLayout.showContent();
					for (int i = 0; i < list.size(); i++) {
						listView.getRefreshableView().expandGroup(i);
					}
					adapter.notifyDataSetChanged();
				}else{
					baseLayout.showEmpty("暂无订单");
				}
			}else{
				// A non-list result shows the error view only when no rows are shown yet.
				// Otherwise the existing rows stay. The page that failed is asked for again next.
				if(offset > 0){
					offset--;
				}
				if(list.size() < 1){
					baseLayout.showError();
				}
			}
			break;

		default:
			break;
		}
		LoadingDialog.closeLoading();
	}
	@Override
	public void onDataError(int type, String error) {
		// As with a non-list result, the failed page is undone so the next pull asks for it again,
		// while page 0 stays at 0.
		if(offset > 0){
			offset--;
		}
		// Rows already on screen are kept, and only a toast reports the failure.
		if(list.size() <1){
			baseLayout.showError();
		}else{
			ToastUtil.show(this, getResources().getString(R.string.network_error));
		}
		LoadingDialog.closeLoading();
		listView.onRefreshComplete();
	}
}
