/*
 * Lets the user pick a region from three stacked lists (province, city, district), only one
 * visible at a time. Handler messages 1, 2 and 3 start a load with request types 259, 260 and 261,
 * and onDataSuccess fills the matching list when that type comes back. The launching intent's
 * "bundle" extra must exist, since its "type" sets rType: 0 stops at city level and adds "全国" and
 * "全省" entries, while 1 goes down to districts. A pick returns "regions_id" and a space-joined
 * "name" on the launching intent with RESULT_OK.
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
import com.torlatec.producer.adapter.CityList2Adapter;
import com.torlatec.producer.adapter.CityList3Adapter;
import com.torlatec.producer.adapter.CityListAdapter;
import com.torlatec.producer.bean.City;
import com.torlatec.producer.bean.District;
import com.torlatec.producer.bean.Province;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/** 选择地址 */
@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity implements DataCallBack,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.listView1)
	ListView listView1;
	@ViewInject(R.id.listView2)
	ListView listView2;
	@ViewInject(R.id.listView3)
	ListView listView3;
	private CityListAdapter pAdapter;
	private List<Province> pList;

	private CityList2Adapter cAdapter;
	private List<City> cList;

	private CityList3Adapter dAdapter;
	private List<District> dList;

	/**
	 * The city and district addresses are prefixes; the parent id is appended to each before
	 * loading.
	 */
	private final String PROVINCE = "http://api.shop.example/regions/province";
	private final String CITY = "http://api.shop.example/regions/city/";
	private final String DISTRICT = "http://api.shop.example/regions/district/";
	/**
	 * Set when a province is tapped and reused for the city URL and for the seven-id checks at
	 * both levels.
	 */
	private String province_id;
	private String city_id;
	/**
	 * False while the city or district list is shown; both back handlers read it.
	 */
	private boolean isProvince;
	/**
	 * Reset on each province tap and extended by one space-separated part per deeper level.
	 */
	private String name;
	private int rType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
		isProvince = true;

		title.setText("选择城市");
		rType = getIntent().getBundleExtra("bundle").getInt("type", 0);

		pList = new ArrayList<Province>();
		cList = new ArrayList<City>();
		dList = new ArrayList<District>();

		pAdapter = new CityListAdapter(this);
		cAdapter = new CityList2Adapter(this);
		dAdapter = new CityList3Adapter(this);

		pAdapter.setList(pList);
		cAdapter.setList(cList);
		dAdapter.setList(dList);

		listView1.setAdapter(pAdapter);
		listView2.setAdapter(cAdapter);
		listView3.setAdapter(dAdapter);
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);

		// The first province load goes through the handler, the same path onRestart uses to
		// reload.
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GetDataHelper.getData(CityActivity.this, 259, false, PROVINCE,
						CityActivity.this);
				break;
			case 2:
				GetDataHelper.getData(CityActivity.this, 260, false, CITY
						+ province_id, CityActivity.this);
				break;
			case 3:
				GetDataHelper.getData(CityActivity.this, 261, false, DISTRICT
						+ city_id, CityActivity.this);
			default:
				break;
			}
			// Shown after every message; onDataSuccess and onDataError are what close it.
			LoadingDialog.showLoading(CityActivity.this, null);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Drops requests tagged with this activity while it is hidden, which is why onRestart may
		// need to reload.
		RequestManager.cancelAll(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A province load that onStop cancelled is sent again.
		if (pList.isEmpty()) {
			handler.sendEmptyMessage(1);
		}
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		// Goes back to the province list from both the city and the district level, not one step
		// up.
		if (isProvince) {
			finish();
		} else {//点击后退按钮返回某一级别操作
			isProvince = true;
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {//点击系统后退按钮返回某一级别操作
		if (isProvince) {
			finish();
		} else {
			isProvince = true;
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.listView1:
			province_id = pList.get(position).getId();
			name=pList.get(position).getName();
			// "00" is only the local "全国" entry, present when rType is 0, so it returns without a
			// server call.
			if (province_id.equals("00")) {//全国
				Intent intent = getIntent();
				intent.putExtra("regions_id", province_id);
				intent.putExtra("name", pList.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// With rType 1 every province opens the city list; with rType 0 the seven listed
				// ids return at once, e.g. "110000" returns that id and its name.
				if (rType == 1
						|| !(province_id.equals("110000")
								|| province_id.equals("120000")
								|| province_id.equals("500000")
								|| province_id.equals("310000")
								|| province_id.equals("810000")
								|| province_id.equals("820000") || province_id
									.equals("710000"))) {
					isProvince = false;
					listView1.setVisibility(View.GONE);
					listView2.setVisibility(View.VISIBLE);
					listView3.setVisibility(View.GONE);
					handler.sendEmptyMessage(2);
				} else {//直辖市及港澳台，直接返回
					Intent intent = getIntent();
					intent.putExtra("regions_id", province_id);
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.listView2:
			// Province "A" then city "B" gives "A B"; choosing again after going back starts over
			// from the province name.
			name=name+" "+cList.get(position).getName();
			if (rType == 1) {// rType为1时进到3级地址
				city_id = cList.get(position).getId();
				// For these seven provinces the city level is the last, so the city id is returned
				// without a district list.
				if (province_id.equals("110000")
						|| province_id.equals("120000")
						|| province_id.equals("500000")
						|| province_id.equals("310000")
						|| province_id.equals("810000")
						|| province_id.equals("820000")
						|| province_id.equals("710000")) {//这7个地址不用再选县区
					Intent intent = getIntent();
					intent.putExtra("regions_id", city_id);
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					isProvince = false;
					listView1.setVisibility(View.GONE);
					listView2.setVisibility(View.GONE);
					listView3.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(3);
				}
			} else {//否则到地址2(市)级就返回
				Intent intent = getIntent();
				// With rType 0 the "全省" entry carries the province id, so choosing it returns the
				// province itself.
				intent.putExtra("regions_id", cList.get(position).getId());
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.listView3:
			Intent intent = getIntent();
			intent.putExtra("regions_id", dList.get(position).getId());
			name=name+" "+dList.get(position).getName();
			intent.putExtra("name", name);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		if (object instanceof List<?>) {
			switch (type) {
			case 259:// 省
				pList.clear();
				// Added before the server list, so with rType 0 "全国" is always position 0.
				if (rType == 0) {//手动添加"全国"
					Province province = new Province();
					province.setId("00");
					province.setName("全国");
					pList.add(province);
				}
				pList.addAll((List<Province>) object);
				pAdapter.notifyDataSetChanged();
				break;
			case 260:// 市
				cList.clear();
				if (rType == 0) {//手动加"全省"
					City city = new City();
					// Reuses the selected province's id so that choosing "全省" resolves to the
					// whole province.
					city.setId(province_id);
					city.setName("全省");
					cList.add(city);
				}
				cList.addAll((List<City>) object);
				cAdapter.notifyDataSetChanged();
				break;
			case 261:// 区县
				dList.clear();
				dList.addAll((List<District>) object);
				dAdapter.notifyDataSetChanged();
				break;
			}
		} else {
			// Any non-list result is shown to the user as a toast instead of updating a list.
			ToastUtil.show(this, object);
		}
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		// Lists keep their old contents on error; only an empty province list is reloaded, by
		// onRestart.
		LoadingDialog.closeLoading();
		ToastUtil.show(this, getResources().getString(R.string.network_error));
	}

}
