/*
 * Shows the producer's chat messages as a list with one row per shop, pages of 10,
 * pull-to-refresh, swipe-to-delete and live updates from ChatReceiver broadcasts. onStart
 * registers the receiver, sets the application's isNews flag, resets PushReceiver.mNewNum and
 * loads the first page; onStop undoes this and cancels pending requests. All requests go through
 * handler messages: 1 loads quietly, 2 loads with a dialog and 3 deletes. The results come back
 * tagged 770 for the list and 257 for deletion. offset is a page index that rolls back when a page
 * fails or comes back empty.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.NewsAdapter;
import com.torlatec.producer.bean.News;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.common.Config;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.PushSerialize;
import com.torlatec.producer.receiver.ChatReceiver;
import com.torlatec.producer.receiver.PushReceiver;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
@ContentView(R.layout.activity_news)
public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		DataCallBack, BaseLayout.ClickListener,
		ChatReceiver.OnNewMessageListener,
		PullToRefreshSwipeMenuListView.OnMenuItemClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.listView)
	PullToRefreshSwipeMenuListView listView;
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	/**
	 * Created anew in every onStart and unregistered in the matching onStop.
	 */
	private ChatReceiver receiver;
	/**
	 * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
	 * on the inner adapter.
	 */
	private List<News> list;
	private NewsAdapter adapter;
	/**
	 * Page index, sent as offset*10 with limit=10, e.g. page 2 requests offset=20.
	 */
	private int offset;
	/**
	 * Set by the swipe menu and read later by message 3 and by the 257 branch of onDataSuccess.
	 */
	private int curr_position;
    private AnimationAdapter animAdapter;
	private String factory_id;
	private final String NEWS = "http://api.shop.example/chat/producer/";
	private final String DELETE = "http://api.shop.example/chat/producer/delete/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start registers a new receiver for Config.CHATDETAILED_ACTIVITY_ACTION, paired with
		// unregisterReceiver in onStop.
		receiver = new ChatReceiver(this);
		IntentFilter intentFilter = new IntentFilter(
				Config.CHATDETAILED_ACTIVITY_ACTION);
		registerReceiver(receiver, intentFilter);
		BaseApplication.getInstance().isNews = true;
		PushReceiver.mNewNum = 0;
		// The first page is reloaded each time the screen becomes visible, without a loading
		// dialog.
		offset = 0;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		BaseApplication.getInstance().isNews = false;
		RequestManager.cancelAll(this);
	}

	@Override
	public void onNewMessage(String message) {
		// Messages that deserialize to null are ignored.
		News news = PushSerialize.deserialize(message);
		if (news != null)
			add(news);

	}

	@Override
	public void initData() {
		// If the factory id is empty, UserHelper.init runs again and the id is read once more. If
		// it is still empty the login screen opens, but finish() does not return, so the list
		// setup below still runs.
		if(TextUtils.isEmpty(UserHelper.init(this).getUserInfo().getFactory_id())){
			UserHelper.init(this);
		}
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		if(TextUtils.isEmpty(factory_id)){
			ActivityHelper.init(NewsActivity.this).startActivity(LoginActivity.class);
			finish();
		}
		title.setText("消息");
		list = new ArrayList<News>();
		adapter = new NewsAdapter(this);
		adapter.setList(list);
        // The adapter is wrapped in an alpha fade inside a swing-in; setAbsListView gives the
        // wrapper the list before it is attached.
        animAdapter = new SwingBottomInAnimationAdapter(
                new AlphaInAnimationAdapter(adapter));
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
		listView.setMenuCreator(creator);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		baseLayout.setListener(this);
	}

	/**
	 * Inserts the new message at the top and removes older rows with the same shop_id, carrying
	 * over their count plus one. For example, [A(num "2"), B] plus a new A becomes [A'(num "3"),
	 * B]. getNum must hold an integer string for parseInt.
	 */
	public void add(News news) {
		list.add(0, news);
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getShop_id().equals(news.getShop_id())) {
				news.setNum((Integer.parseInt(list.get(i).getNum()) + 1) + "");
				list.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.backLayout)
	public void backClick(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Refresh returns to page 0 and load-more advances one page; both go through message 2
		// with a dialog.
		offset = 0;
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onLoadMore() {
		offset += 1;
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		curr_position = position;
		handler.sendEmptyMessage(3);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GetDataHelper.getData(NewsActivity.this,
						770, false, NEWS + factory_id
								+ "?limit=10&offset=" + offset * 10,
						NewsActivity.this);
				break;
			case 2:
				GetDataHelper.getData(NewsActivity.this,
						770, true, NEWS + factory_id
								+ "?limit=10&offset=" + offset * 10,
						NewsActivity.this);
				LoadingDialog.showLoading(NewsActivity.this, null);
				break;
			case 3:
				Map<String, String> map = new HashMap<String, String>();
				// Deletion is keyed by the shop_id of the swiped row.
				map.put("shop_id", list.get(curr_position).getShop_id());
				GetDataHelper.getData(NewsActivity.this,
						257, true, DELETE
								+ factory_id, map, NewsActivity.this);
				LoadingDialog.showLoading(NewsActivity.this, "正在提交...");
				break;
			default:
				break;
			}
		}
	};

	SwipeMenuCreator creator = new SwipeMenuCreator() {

		// Each row's swipe menu has a single red delete item, 90 dp wide.
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(NewsActivity.this);
			// set item background
			deleteItem.setBackground(R.color.red);
			// set item width
			deleteItem.setWidth(ScreenHelper.init(NewsActivity.this).dip2pix(90));
			// set a icon
			deleteItem.setIcon(R.drawable.ic_delete);
			// add to menu
			menu.addMenuItem(deleteItem);

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The list view's position includes one header row, so position 1 maps to list index 0.
		bundle.putString("shop_id", list.get(position - 1).getShop_id());
		bundle.putString("shop_name", list.get(position - 1).getShop_name());
		ActivityHelper.init(this).startActivityForResult(ChatActivity.class,
				bundle, 257);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from ChatActivity (request 257) reloads page 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 257:
				offset = 0;
				handler.sendEmptyMessage(1);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// The refresh indicator and dialog are cleared for every response before the type is
		// examined.
		listView.onRefreshComplete();
		LoadingDialog.closeLoading();
		switch (type) {
		case 770:
			if (object instanceof List<?>) {
				// Page 0 replaces the list. An empty later page shows a toast and steps offset
				// back, e.g. from 3 to 2, so the next load-more asks for that page again.
				if (offset == 0)
					list.clear();
				else if (((List<News>) object).size() < 1) {
					ToastUtil.show(NewsActivity.this, "暂无更多数据");
					offset--;
				}
				list.addAll((List<News>) object);
				if (list.size() > 0) {
					baseLayout.showContent();
					adapter.notifyDataSetChanged();
				} else {
					baseLayout.showEmpty("暂无消息");
				}
			} else {
				// A non-list result is shown as text, the page index rolls back, and the error
				// layout appears only if nothing is loaded.
				ToastUtil.show(NewsActivity.this, object);
				if (offset > 0)
					offset--;
				if (list.size() < 1)
					baseLayout.showError();
			}

			break;
		case 257:
			if (object instanceof Post) {
				// The row leaves the list first, then its on-screen view is animated; for example
				// position 5 with one header and first visible position 3 animates child 3.
				list.remove(curr_position);
				Animation animation = AnimationUtils
						.loadAnimation(NewsActivity.this,
								R.anim.listivew_hide_anim);
				// The row's child index counts the header and starts at the first visible row.
				listView.getChildAt(curr_position + listView.getHeaderViewsCount()
						- listView.getFirstVisiblePosition()).startAnimation(animation);
				// Notifying after 400 ms lets the hide animation play before the adapter rebinds
				// the rows.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
						} else {
							baseLayout.showEmpty("暂无消息");
						}
					}
				}, 400);
			} else {
				ToastUtil.show(NewsActivity.this, object);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataError(int type, String error) {
		// Only list requests roll the page back. The error layout appears only when nothing is
		// loaded; otherwise a toast reports the failure.
		if (type == 770 && offset > 0)
			offset--;
		if (list.size() < 1)
			baseLayout.showError();
		else
			ToastUtil.show(NewsActivity.this,
					getResources().getString(R.string.network_error));
		LoadingDialog.closeLoading();
		listView.onRefreshComplete();
	}
}
