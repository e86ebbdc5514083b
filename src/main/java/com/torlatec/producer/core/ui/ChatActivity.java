/*
 * Chat screen between the logged-in factory and one shop, whose id arrives in the intent's
 * "bundle" extra. Handler message codes start every request: 0x001 and 0x002 load a page of
 * history (type 771, without and with a loading dialog), 0x003 sends `content` (type 773), and
 * 0x004 deletes a chat id (type 257). onDataSuccess updates the shared `list` that backs the
 * adapter, then scrolls the ListView. A ChatReceiver registered in onStart and removed in onStop
 * hands pushed messages to onNewMessage. `offset` counts pages of 10: it is reset to 0 whenever
 * the chat reloads, and each pull from the top raises it to load older messages.
 */
package com.torlatec.producer.core.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.ChatAdapter;
import com.torlatec.producer.bean.Chat;
import com.torlatec.producer.bean.ChatContent;
import com.torlatec.producer.bean.News;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.common.Config;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.PushSerialize;
import com.torlatec.producer.receiver.ChatReceiver;
import com.torlatec.producer.receiver.PushReceiver;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,ChatReceiver.OnNewMessageListener,DataCallBack,BaseLayout.ClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.msg)
	EditText msg;
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	private final String CHAT = "http://api.app.example/chat/producer/content/";// 聊天内容
	private final String SEND = "http://api.app.example/chat/producer/";// 发送消息
	private final String DELETE = "http://api.app.example/chat/single/producer/delete/";// 删除信息
	/**
	 * Page number, not a row count; the request multiplies it by 10.
	 */
	private int offset;// limit偏移量
	private String factory_id;// 用户id
	private String shop_id;// 商业用户ID
	private ChatAdapter adapter;
	private List<Chat> list;
	private NiftyNotificationView notificationView;
	private ClipboardManager clipboard;
	//接收信息
	private ChatReceiver receiver;
	/**
	 * Index of the message being deleted; set in onActivityResult and used when the type 257 reply
	 * arrives.
	 */
	private int curr_position;
	/**
	 * Copy of the text being sent, used both in the request and when the sent message is echoed
	 * into the list.
	 */
	private String content;
	/**
	 * 处理页面动作
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:
				// 上拉或下拉
				GetDataHelper.getData(ChatActivity.this,771,false, CHAT+factory_id+"/"+shop_id+"?limit=10&offset="+offset*10,ChatActivity.this);
				break;
			case 0x002:
				GetDataHelper.getData(ChatActivity.this,771,true, CHAT+factory_id+"/"+shop_id+"?limit=10&offset="+offset*10,ChatActivity.this);
				LoadingDialog.showLoading(ChatActivity.this,null);
				break;
			case 0x003:
				Map<String,String> map=new HashMap<String, String>();
				map.put("channel_id",PreferencesHelper.getInstance("Setting").getParam(ChatActivity.this, "channel_id","").toString());
				map.put("shop_id",shop_id);
				map.put("message",content);
				map.put("app_id",PreferencesHelper.getInstance("Setting").getParam(ChatActivity.this, "app_id","").toString());
				GetDataHelper.getData(ChatActivity.this,773,true, SEND+factory_id, map,ChatActivity.this);
				LoadingDialog.showLoading(ChatActivity.this,"发送中...");
				break;
			case 0x004:
				// 删除消息
				Map<String,String> deleteMap=new HashMap<String, String>();
				// obj carries the chat id that onActivityResult attached for the selected row.
				deleteMap.put("chat_id", msg.obj.toString());
				GetDataHelper.getData(ChatActivity.this,257,true, DELETE+factory_id ,deleteMap,ChatActivity.this);
				LoadingDialog.showLoading(ChatActivity.this,"删除中...");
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
	protected void onStart() {
		super.onStart();
		receiver = new ChatReceiver(this);
		IntentFilter filter = new IntentFilter(Config.CHATDETAILED_ACTIVITY_ACTION);
		this.registerReceiver(receiver, filter);
		
		// isChat is true only between onStart and onStop, and the new-message counter is cleared
		// while this screen is visible.
		BaseApplication.getInstance().isChat=true;
		PushReceiver.mNewNum = 0;
		// Every start reloads from the first page. shop_id was set by initData during onCreate.
		offset=0;
		if(!TextUtils.isEmpty(shop_id)){
			handler.sendEmptyMessage(0x001);
		}else{
			baseLayout.showEmpty("内部错误,请重新加载");
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		// 取消广播
		this.unregisterReceiver(receiver);
		BaseApplication.getInstance().isChat=false;
		//取消网络请求
		RequestManager.cancelAll(this);
	}
	@Override
	public void onNewMessage(String str) {
		final News news = PushSerialize.deserialize(str);
		// Pushed messages for the open shop are appended to the list with type "0"; messages sent
		// from here use "1".
		if (news.getShop_id().equals(shop_id)) {
			// 消息来自当前聊天的好友
			Chat chat = new Chat();
			chat.setChat_id(news.getChat_id());
			chat.setLogo(news.getShop_logo());
			chat.setCreate_time(news.getTime());
			chat.setMessage(news.getMessage());
			chat.setName(news.getShop_name());
			chat.setType("0");
			list.add(chat);
			adapter.notifyDataSetChanged();
			
			listView.clearFocus();
			// setSelection is posted so that it runs after the ListView has taken in the adapter
			// change.
			listView.post(new Runnable() {
				@Override
				public void run() {
					// 通过setSelection更新ListView的展现
					listView.getRefreshableView().setSelection(list.size() - 1);
				}
			});
			
		} else {
			// 消息来自非当前聊天好友-显示新消息通知
			 Configuration cfg = new Configuration.Builder().setBackgroundColor("#66ffffff").setTextColor("#007aff").setDispalyDuration(5000).setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL).build();
			 notificationView = NiftyNotificationView.build(this,news.getShop_name()+":"+news.getMessage(), Effects.scale, R.id.baseLayout,cfg);
			 notificationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the notification switches this screen to the sender's shop: it
					// replaces shop_id, resets the paging, empties the list and loads that shop's
					// first page.
					shop_id = news.getShop_id();
					offset= 0;
					list.clear();
					title.setText(news.getShop_name());
					handler.sendEmptyMessage(0x001);
					notificationView.hide();
				}
			});
			 notificationView.removeSticky();
			 notificationView.show();
		}
	}
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		if(TextUtils.isEmpty(UserHelper.init(this).getUserInfo().getFactory_id())){
			UserHelper.init(this);
		}
		factory_id=UserHelper.init(this).getUserInfo().getFactory_id();
		// Without a factory id the chat URLs cannot be built, so the user is sent to login.
		if(TextUtils.isEmpty(factory_id)){
			ActivityHelper.init(this).startActivity(LoginActivity.class);
			this.finish();
		}
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		shop_id = getIntent().getBundleExtra("bundle").getString("shop_id");
		// Names longer than 10 characters are cut to their first 8 plus "...". For example, a
		// 12-character name shows 8 characters and the ellipsis.
		if(getIntent().getBundleExtra("bundle").getString("shop_name")!=null&&getIntent().getBundleExtra("bundle").getString("shop_name").length()>10){
			title.setText(getIntent().getBundleExtra("bundle").getString("shop_name").subSequence(0, 8) + "...");
		}else{
			title.setText(getIntent().getBundleExtra("bundle").getString("shop_name"));
		}
		listView.setScrollingWhileRefreshingEnabled(false);
		// Only pulling down from the top is enabled, and that loads older history.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("加载更多");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即加载");
		listView.setOnRefreshListener(this);
		list = new ArrayList<Chat>();
		adapter = new ChatAdapter(this);
		adapter.setList(list);
		listView.setAdapter(adapter);
		baseLayout.setListener(this);
	}

	@Override
	public void onBackPressed() {
			// 返回
			backClick(null);
	}
	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.img_back)
	public void backClick(View view){
		setResult(RESULT_OK);
		this.finish();
	}
	/**
	 * 发送消息
	 * @param view
	 */
	@OnClick(R.id.send)
	public void sendClick(View view) {
		if (TextUtils.isEmpty(msg.getText().toString())) {
			ToastUtil.show(this, "消息不能为空");
		} else if (msg.getText().toString().length() > 300) {
			ToastUtil.show(this, "字符超出限制，最多300个字符");
		} else {
			// Holding the text here means the echoed message matches what was sent, even if the
			// field is edited while the request runs.
			content=msg.getText().toString();//避免发送过程中更改
			handler.sendEmptyMessage(0x003);
		}
	}

	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			// The offset moves to the next page before the request, so each pull loads 10 older
			// messages.
			offset++;
			handler.sendEmptyMessage(0x001);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 8193 is the request code whose results carry a row "position"; 0x1001 copies that row's
		// text and 0x1002 deletes that row.
		case 8193:
			switch (resultCode) {
			case 0x1001:
				// 复制
				ClipData textCd = ClipData.newPlainText(null,adapter.getItem(data.getIntExtra("position", -1)).getMessage());
				clipboard.setPrimaryClip(textCd);// 将ClipData内容放到系统剪贴板里。
				break;
			case 0x1002:
				// 删除
				curr_position = data.getIntExtra("position", -1);
				// The -1 default means no position was returned, so nothing is deleted.
				if(curr_position >= 0){
					Message message = handler.obtainMessage(0x004);
					message.obj = list.get(curr_position).getChat_id();
					handler.sendMessage(message);
				}
				break;
			}
			break;
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		// Ends the pull-to-refresh animation for every reply type, not only for history loads.
		listView.onRefreshComplete();
		switch (type) {
		case 771://获取聊天的内容
			if(object instanceof List<?>){
				// A first page replaces the list. A later page is added in front of it, and an
				// empty later page shows "no more data".
				if(offset==0){
					//防止从拉更多返回时数据清空
					list.clear();
				}else{
					if(((List<Chat>) object).size()<1){
						ToastUtil.show(this, "暂无更多数据");
					}
				}
				@SuppressWarnings("unchecked")
				List<Chat> chats=(List<Chat>) object;
				// The page is reversed and then inserted at index 0. For example, a page [c, b, a]
				// becomes [a, b, c] placed ahead of the messages already shown.
				Collections.reverse(chats); 
				list.addAll(0, chats);
				// 第一次打开列表自动滚到底部
				if (list.size() > 0) {
					baseLayout.showContent();
					adapter.notifyDataSetChanged();
					listView.clearFocus();
					if (offset == 0) {
						// 通过setSelection更新ListView的展现
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.getRefreshableView().setSelection(list.size() - 1);
							}
						});
					} else {
						// 刷新消息后,让list正好停在被选的item上
						listView.post(new Runnable() {
							@Override
							public void run() {
								// After n older messages are added in front, index n is the
								// message that was at the top before, so the view stays where the
								// user was.
								listView.getRefreshableView().setSelection(((List<Chat>) object).size());
							}
						});
					}
				}else{
					baseLayout.showContent();
				}
			}else{
				baseLayout.showError();
				ToastUtil.show(this, object);
			}
			break;
		case 773://发送消息
			if (object instanceof ChatContent) {
				//聊天内容
				Chat chat=new Chat();
				chat.setChat_id(((ChatContent)object).getChat_id());
				chat.setLogo(((ChatContent)object).getLogo());
				chat.setCreate_time(((ChatContent)object).getCreate_time());
				chat.setMessage(content);
				chat.setType("1");
				list.add(chat);
				adapter.notifyDataSetChanged();
				listView.clearFocus();
				//发送之后自动滚动到底部
				listView.post(new Runnable() {
					@Override
					public void run() {
						// 通过setSelection更新ListView的展现
						listView.getRefreshableView().setSelection(list.size() - 1);
					}
				});
				//发送成功清空文字
				msg.setText("");
			} else {
				ToastUtil.show(this, object);
			}
			break;
		case 257://删除消息
			if (object instanceof Post) {
				// Relies on curr_position still pointing at the same row it pointed at when the
				// delete was requested.
				list.remove(curr_position);
				if(list.size() > 0){
					baseLayout.showContent();
					adapter.notifyDataSetChanged();
					listView.clearFocus();
					if (offset == 0) {
						// 通过setSelection更新ListView的展现
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.getRefreshableView().setSelection(list.size() - 1);
							}
						});
					} else {
						// 删除消息后,让list停在被删除的item位置上
						listView.post(new Runnable() {
							@Override
							public void run() {
								// On a later page the view stays at the index where the deleted
								// message was.
								listView.getRefreshableView().setSelection(curr_position);
							}
						});
					}
				}else{
					baseLayout.showContent();
				}
			}else {
				ToastUtil.show(this, object);
			}
			break;
		}
		LoadingDialog.closeLoading();
	}
	
	@Override
	public void onDataError(int type, String reason) {
		// Only history load failures switch the layout to its error view; failed sends and deletes
		// only show the toast.
		if(type==771){
			baseLayout.showError();
		}
		ToastUtil.show(this, this.getResources().getString(R.string.network_error));
		LoadingDialog.closeLoading();
		listView.onRefreshComplete();
	}

	@Override
	public void onErrorClick() {
		// 加载数据异常的点击事件监听
		baseLayout.showLoading();
		// Retrying after a load error starts again from the first page.
		offset= 0;
		handler.sendEmptyMessage(0x001);
	}
}
