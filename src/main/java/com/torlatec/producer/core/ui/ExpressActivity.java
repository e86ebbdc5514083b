/*
 * Shows the express companies fetched from the server so the user can pick one, returning the
 * choice to the caller. Only the first six are shown until the more button swaps in the full list.
 * The caller's current shipping id is handed to the adapter, and tapping a row returns that row's
 * name and id.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.ExpressAdapter;
import com.torlatec.producer.bean.Express;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递公司
 */
@ContentView(R.layout.activity_express)
public class ExpressActivity extends BaseActivity implements AdapterView.OnItemClickListener, DataCallBack,
		BaseLayout.ClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.listView)
	ListView listView;
	private ExpressAdapter adapter;
	/**
	 * list is what the adapter shows; moreList keeps the full response for the more button.
	 */
	private List<Express> list, moreList;
	
	private final String EXPRESS = "http://api.producer.example/shipments/express";
	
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
		// Cancels the pending requests of this screen once it is no longer visible.
		RequestManager.cancelAll(this);
	}
	
	@Override
	public void initData() {
		title.setText("选择快递公司");
		listView.setOnItemClickListener(this);
		list = new ArrayList<Express>();
		moreList = new ArrayList<Express>();
		adapter = new ExpressAdapter(this);
		adapter.setList(list);
		// Needs a "bundle" extra in the launching intent; the id is passed through to the adapter
		// as given.
		adapter.setExpress_id(getIntent().getBundleExtra("bundle")
				.getString("shipping_id"));
		listView.setAdapter(adapter);
		baseLayout.setListener(this);
		handler.sendEmptyMessage(1);
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.more)
	public void moreClick(View v) {
		// Replaces the shortened list with every company; the more button does nothing before data
		// has loaded.
		list.clear();
		list.addAll(moreList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Reads from list, the list the adapter shows, so the tapped position always matches a
		// shown company.
		intent.putExtra("name", list.get(position).getExpress_name());
		intent.putExtra("shipping_id", list.get(position).getExpress_id());
		setResult(RESULT_OK, intent);
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GetDataHelper.getData(ExpressActivity.this,
						513, false, EXPRESS,
						ExpressActivity.this);
				break;
			}
		};
	};

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 513:
			// Any answer that is not a list shows the error view and toasts the answer's text.
			if (object instanceof List<?>) {
				list.clear();
				moreList.clear();
				moreList.addAll((List<Express>) object);
				// With 10 companies, subList(0, 6) puts the first six into list; with 4, all four
				// are shown. addAll copies the entries, so list stays separate from moreList.
				if (moreList.size() > 0) {
					// 默认只显示前6个
					list.addAll(moreList.subList(
							0,
							moreList.size() > 6 ? 6 : moreList
									.size()));
					adapter.notifyDataSetChanged();
					baseLayout.showContent();
				} else {
					baseLayout.showEmpty();
				}
			} else {
				baseLayout.showError();
				ToastUtil.show(this, object.toString());
			}
			break;
		}
	}

	@Override
	public void onDataError(int type, String error) {
		// Every load failure shows the error view; onErrorClick retries through the handler.
		baseLayout.showError();
	}
}
