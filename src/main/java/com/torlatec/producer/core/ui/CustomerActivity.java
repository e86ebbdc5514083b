/*
 * Shows the factory's customers in a paged pull-to-refresh list, ten rows per page, and opens a
 * customer's detail screen on tap. offset is a page index: pulling from the top resets it to 0,
 * pulling from the bottom advances it, and each request asks for rows from offset*10. Results
 * arrive in onDataSuccess as request type 514, which replaces the list on page 0 and appends to it
 * otherwise. Failures and empty pages step offset back so the same page is requested again on the
 * next pull.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.CustomerAdapter;
import com.torlatec.producer.bean.Customer;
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

@ContentView(R.layout.activity_customer)
public class CustomerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, DataCallBack, BaseLayout.ClickListener {

	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;

	private CustomerAdapter adapter;
	private List<Customer> list;
	/**
	 * Zero-based page number; page 2, for example, requests rows starting at 20.
	 */
	private int offset;
	private String factory_id;
	private AnimationAdapter animAdapter;
	private final String CUSTOMER = "http://api.vendor.example/customer/";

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
		title.setText("客户管理");
		// Both pull directions are enabled, each with its own labels, and scrolling is blocked
		// while a refresh runs.
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放立即加载");
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		list = new ArrayList<Customer>();
		adapter = new CustomerAdapter(this);
		// onDataSuccess clears and refills this list in place, then calls notifyDataSetChanged.
		adapter.setList(list);
		animAdapter = new SwingRightInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView.getRefreshableView());
		listView.setAdapter(animAdapter);
		baseLayout.setListener(this);
		offset = 0;
		handler.sendEmptyMessage(1);
	}
	
	@OnClick(value = { R.id.back })
	public void backClick(View v) {
		finish();
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Any mode other than pull from start counts as loading more.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			offset = 0;
		} else {
			offset++;
		}
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// 列表含下拉头部，位置需减一
		bundle.putString("customer_id", list.get(position - 1).getCustomer_id());
		ActivityHelper.init(this).startActivity(CustomerDetailedActivity.class, bundle);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is the first load and the retry path, shown through baseLayout;
				// message 2 serves pulls and adds the loading dialog.
				GetDataHelper.getData(CustomerActivity.this, 514, false, CUSTOMER + factory_id + "?limit=10&offset=" + (offset * 10), CustomerActivity.this);
				break;
			case 2:
				GetDataHelper.getData(CustomerActivity.this, 514, true, CUSTOMER + factory_id + "?limit=10&offset=" + (offset * 10), CustomerActivity.this);
				LoadingDialog.showLoading(CustomerActivity.this, null);
				break;
			}
		}
	};

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// Ends the pull animation for every result before the list is updated.
		listView.onRefreshComplete();
		switch (type) {
		case 514:
			if (object instanceof List<?>) {
				if (offset == 0) {
					list.clear();
				} else {
					// An empty page past the first is undone: if offset 3 returns nothing, offset
					// drops to 2 and the next pull asks for rows from 30 again.
					if (((List<Customer>) object).size() < 1) {
						ToastUtil.show(this, "暂无更多数据");
						offset--;
					}
				}
				list.addAll(((List<Customer>) object));
				// An empty result on page 0 shows the empty view instead of the list.
				if (list.size() > 0) {
					adapter.notifyDataSetChanged();
					baseLayout.showContent();
				} else {
					baseLayout.showEmpty();
				}
			} else {
				// A non-list result is handled like a failure: the page step is undone and the
				// error view appears only if no rows are shown yet.
				if (offset > 0) {
					offset--;
				}
				if (list.size() < 1) {
					baseLayout.showError();
				}
			}
			break;
		}
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		listView.onRefreshComplete();
		if (offset > 0) {
			offset--;
		}
		// With rows already shown, a failure only shows a toast, so the existing list stays
		// visible.
		if (list.size() < 1) {
			baseLayout.showError();
		} else {
			ToastUtil.show(this, getResources().getString(R.string.network_error));
		}
		LoadingDialog.closeLoading();
	}
}
