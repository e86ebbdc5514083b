/*
 * Lists the factory's products ten at a time, with pull-to-refresh, load-more, a sale-status tab
 * filter, a category picker and a keyword search. Every request starts from the handler: message 1
 * loads a page quietly, message 2 loads a page with a loading dialog, and message 3 changes a
 * product's sale state. Page results arrive in onDataSuccess as type 516, where offset 0 replaces
 * the list and later offsets append to it. Sale changes arrive as type 257 and trigger a reload
 * from the first page. Each filter change, returned edit, category or keyword resets offset to
 * zero before reloading.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.annotations.annotation.event.OnRadioGroupCheckedChange;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.ProductAdapter;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.Product;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.swipeMenu.PullToRefreshSwipeMenuListView;
import com.torlatec.producer.swipeMenu.SwipeMenu;
import com.torlatec.producer.swipeMenu.SwipeMenuCreator;
import com.torlatec.producer.swipeMenu.SwipeMenuItem;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_product)
public class ProductActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BaseLayout.ClickListener, DataCallBack,
		PullToRefreshSwipeMenuListView.OnMenuItemClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener {
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.listView)
	PullToRefreshSwipeMenuListView listView;
	@ViewInject(R.id.search_key)
	TextView search_key;
	private List<Product> list;
	private AnimationAdapter animAdapter;
	private ProductAdapter adapter;
	/**
	 * Zero-based page index. The request's offset parameter is this value times ten, matching
	 * limit=10.
	 */
	private int offset;// 页数偏移量
	/**
	 * Read from the stored user info in initData, before the first request, and sent with every
	 * list and sale request.
	 */
	private String factory_id;// 工厂id
	private String keyword;// 搜索关键字
	private String category_id;// 目录id
	private String status;// 商品状态
	/**
	 * Ends in "offset=", so the handler appends offset times ten and then the filter parameters.
	 */
	private final String PRODUCT = "http://api.shop.example/producer/product?limit=10&offset=";
	private final String SALE = "http://api.shop.example/producer/product/sale/";

	/**
	 * Requests are queued here as messages rather than called directly, so delayed loads can be
	 * posted too.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:// 获取数据
				// For example, offset 2, status "1" and an empty keyword give
				// "offset=20&factory_id=...&status=1&category_id=0" with no keywords parameter. A
				// non-empty keyword is URL-encoded.
				GetDataHelper.getData(ProductActivity.this,
						516, false, PRODUCT
								+ (offset * 10) + "&factory_id="
								+ factory_id + "&status=" + status
								+ "&category_id=" + category_id
								+ (TextUtils.isEmpty(keyword) ? "" : "&keywords=" + URLEncoder.encode(keyword)),
						ProductActivity.this);
				break;
			case 2:// 刷新或加载更多
				// Builds the same URL as case 1. It differs only in the true flag passed to
				// GetDataHelper and in showing the loading dialog.
				GetDataHelper.getData(ProductActivity.this,
						516, true, PRODUCT
								+ (offset * 10) + "&factory_id="
								+ factory_id + "&status=" + status
								+ "&category_id=" + category_id
								+ (TextUtils.isEmpty(keyword) ? "" : "&keywords=" + URLEncoder.encode(keyword)),
						ProductActivity.this);
				LoadingDialog.showLoading(ProductActivity.this, null);
				break;
			case 3:// 上架下架
				// The product id comes in message.obj and the target state in arg1, both set by
				// onMenuItemClick. The id goes into the URL path and into the parameters.
				Map<String, String> params = new HashMap<String, String>();
				params.put("product_id", message.obj.toString());
				params.put("factory_id", factory_id);
				params.put("is_sale", String.valueOf(message.arg1));// 1为上架，0为下架
				GetDataHelper.getData(ProductActivity.this, 257,
						true, SALE + message.obj.toString(), params,
						ProductActivity.this);
				LoadingDialog.showLoading(ProductActivity.this, null);
				break;
			default:
				break;
			}
		}

	};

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
		listView.setMenuCreator(creator);
		list = new ArrayList<Product>();
		adapter = new ProductAdapter(this, listView);
		adapter.setList(list);
		// The list view gets the fade-in wrapper, while data changes are signalled on the inner
		// adapter.
		animAdapter = new AlphaInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		offset = 0;
		category_id = "0";// 默认值
		status = "0";
		baseLayout.setListener(this);
		// The first load is quiet, with no dialog, and baseLayout shows its own state.
		handler.sendEmptyMessage(1);
	}

	@OnClick(R.id.back)
	public void backClick(View view) {
		finish();
	}

	@OnClick(R.id.operate)
	public void operateClick(View view) {//查询按产品分类
		Bundle bundle = new Bundle();
		// Passes the current category as sort_id. The chosen category comes back in
		// onActivityResult under request code 259.
		bundle.putString("sort_id", category_id);
		ActivityHelper.init(this).startActivityForResult(SortActivity.class,
				bundle, 259);
	}

	@OnClick(R.id.search)
	public void searchClick(View view) {//搜索产品
		ActivityHelper.init(this).startActivityForResult(SearchActivity.class,
				null, 258);
	}

	@OnRadioGroupCheckedChange(R.id.tabRadioGroup)
	public void onCheckedChanged(RadioGroup group, int checkedId) {//产品上下架分类
		// A tab switch restarts from page zero and empties the list at once, so rows of the old
		// status are not shown during the 500 ms delayed load.
		offset = 0;
		switch (checkedId) {
		case R.id.radio0:
			status = "0";
			break;
		case R.id.radio1:
			status = "1";
			break;
		case R.id.radio2:
			status = "2";
			break;
		}
		list.clear();
		adapter.notifyDataSetChanged();
		baseLayout.showLoading();
		handler.sendEmptyMessageDelayed(1, 500);
	}

	
	/**
	 * Builds each row's swipe menu from its view type. Index 0 is always edit, and index 1, the
	 * sale toggle, exists only for view types 0 and 1.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "edit" item
			SwipeMenuItem editItem = new SwipeMenuItem(ProductActivity.this);
			editItem.setBackground(R.color.grayish);
			editItem.setWidth(ScreenHelper.init(ProductActivity.this).dip2pix(
					60));
			editItem.setTitle("编辑");
			editItem.setTitleColor(getResources().getColor(R.color.gray));
			editItem.setTitleSize(ScreenHelper.init(ProductActivity.this)
					.px2sp(
							getResources().getDimension(
									R.dimen.text_size_middle)));
			editItem.setIcon(R.drawable.icon_edit_product);
			menu.addMenuItem(editItem);

			// create sale/off-sale item
			SwipeMenuItem saleItem = new SwipeMenuItem(ProductActivity.this);
			saleItem.setBackground(R.color.grayish);
			saleItem.setWidth(ScreenHelper.init(ProductActivity.this).dip2pix(
					60));
			saleItem.setTitleColor(getResources().getColor(R.color.gray));
			saleItem.setTitleSize(ScreenHelper.init(ProductActivity.this)
					.px2sp(
							getResources().getDimension(
									R.dimen.text_size_middle)));
			if (1 == menu.getViewType()) {// 上架后，本页面仅提供下架功能
				saleItem.setTitle("下架");
				saleItem.setIcon(R.drawable.icon_shelf_product);
				menu.addMenuItem(saleItem);
			} else if (menu.getViewType() == 0) {
				saleItem.setTitle("上架");
				saleItem.setIcon(R.drawable.icon_sell_product);
				menu.addMenuItem(saleItem);
			}
		}
	};

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		Bundle bundle;
		switch (index) {
		case 0:// 编辑
			bundle=new Bundle();
			bundle.putString("product_id", list.get(position).getProduct_id());
			ActivityHelper.init(this).startActivityForResult(
					EditProductActivity.class,bundle, 257);
			break;
		case 1:// 上下架
			Message message = handler.obtainMessage(3);
			message.obj = list.get(position).getProduct_id();
			// A type 0 row, which offers the put-on-sale item, sends 1. A type 1 row, which offers
			// the take-off-sale item, sends 0.
			if (menu.getViewType() == 0) {
				message.arg1 = 1;
			} else if (menu.getViewType() == 1) {
				message.arg1 = 0;
			}
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results reload. Each handled request code restarts from page zero with a quiet
		// load.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 257 is shared by the edit screen and the detail screen, so returning OK from
			// either one reloads the list.
			case 257:// 编辑产品
				offset=0;
				handler.sendEmptyMessage(1);
				break;
			case 259://产品分类
				category_id=data.getStringExtra("category_id");
				offset=0;
				handler.sendEmptyMessage(1);
				break;
			case 258://搜索关键字
				keyword=data.getStringExtra("keyword");
				if(TextUtils.isEmpty(keyword)){
					search_key.setText("请输入产品名称");
				}
				else{
					search_key.setText(keyword);
				}
				offset=0;
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		Bundle bundle=new Bundle();
		// The clicked position is one higher than the list index, so one is subtracted before
		// reading the product.
		bundle.putString("product_id", list.get(position-1).getProduct_id());
		ActivityHelper.init(this).startActivityForResult(
				ProductDetailedActivity.class,bundle,257);

	}

	@Override
	public void onRefresh() {
		offset = 0;
		// Refresh reloads page zero through message 2, which also shows the loading dialog.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onLoadMore() {
		// Later pages append to the list. An empty or failed page shows a toast and steps back.
		offset++;
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// The refresh and load-more indicators are stopped for every response type.
		listView.onRefreshComplete();
		switch (type) {
		case 516:
			if (object instanceof List<?>) {
				// Offset 0 means a first load or refresh, so the old rows are replaced. A later
				// page with no items shows a toast and steps offset back, so the next load-more
				// asks for the same page again.
				if (offset == 0) {
					list.clear();
				}
				else{
					if(((List<Product>)object).size() <1){
						ToastUtil.show(this, "暂无更多数据");
						offset--;
					}
				}
				list.addAll((List<Product>) object);
				if (list.size() > 0) {
					baseLayout.showContent();
					listView.updateMenu();
					adapter.notifyDataSetChanged();
				} else {
					baseLayout
							.showEmpty("暂无产品");
				}
			} else {
				// A non-list response is shown to the user as is. Offset steps back so a failed
				// later page can be retried.
				ToastUtil.show(this, object);
				if (offset > 0) {
					offset--;
				}
				if (list.size() < 1) {
					baseLayout.showError();
				}
			}
			break;
		case 257:
			if (object instanceof Post) {
				ToastUtil.show(this, "操作成功");
				// A successful sale change reloads from the first page, because the product may
				// now belong under another status tab.
				offset=0;
				handler.sendEmptyMessage(1);
			} else {
				ToastUtil.show(this, object);
			}
			break;
		default:
			break;
		}
		// Closes any loading dialog opened by message 2 or 3, whatever the response type.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String errorMsg) {
		// Only page loads step offset back. A failed sale change leaves paging as it was.
		if (type == 516 && offset > 0) {
			offset--;
		}
		// With nothing listed, the full error view is shown and its retry calls onErrorClick.
		// Otherwise the loaded rows stay visible under a toast.
		if (list.size() < 1) {
			baseLayout.showError();
		} else {
			ToastUtil
					.show(this, getResources().getString(R.string.network_error));
		}
		LoadingDialog.closeLoading();
		listView.onRefreshComplete();
	}

}
