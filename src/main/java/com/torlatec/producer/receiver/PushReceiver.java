/*
 * Handles callbacks from the Baidu push service: bind and unbind results, pass-through messages,
 * notification taps and tag operations. A successful bind stores the channel and app ids in the
 * "Setting" preferences, marks the device bound and zeroes the shared unread count. A failed bind
 * retries after two seconds while the network is up. Messages are handled only while "isLine" is
 * true and only when they contain "shop_id". Each one is either rebroadcast to an open chat or
 * news screen, or counted and shown through one notification whose text and tap target depend on
 * the count.
 */
package com.torlatec.producer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.News;
import com.torlatec.producer.common.Config;
import com.torlatec.producer.core.ui.ChatActivity;
import com.torlatec.producer.core.ui.NewsActivity;
import com.torlatec.producer.json.PushSerialize;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LogUtils;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.PushUtils;

import java.util.Date;
import java.util.List;

public class PushReceiver extends FrontiaPushMessageReceiver {
	/**
	 * Every notification is posted under this one id, so each new notification replaces the last
	 * one and the user sees a single entry.
	 */
	private final int NOTIFY_ID = 0;
	/**
	 * Static, so the count survives between receiver instances. It rises in parseMessage, decides
	 * the text and target in showNotify, and this class sets it back to 0 only on a successful
	 * bind.
	 */
	public static int mNewNum = 0;
	public static final String TAG = "PushReceiver";
	private NotificationManager mNotificationManager;

	@Override
	public void onBind(final Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.i(TAG, "--->绑定" + responseString);
		// Error code 0 means the bind succeeded.
		if (errorCode == 0) {
			mNewNum = 0;
			// Appending an empty string means a null id is stored as the text "null" rather than
			// throwing.
			PreferencesHelper.getInstance("Setting").setParam(context, "channel_id", channelId + "");
			PreferencesHelper.getInstance("Setting").setParam(context, "app_id", appid + "");
			// 绑定成功
			PushUtils.setBind(context, true);
		} else {
			LogUtils.i("--->绑定失败");
			// A retry is scheduled only when the network is reachable; otherwise the failure is
			// just logged.
			if (CommonHelper.with().checkNetState(context)) {
				// retry binding after a short delay
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LogUtils.i("--->重新绑定");
						PushManager.startWork(context, 0, "YOUR_BAIDU_API_KEY");						
					}
				}, 2 * 1000);
			}
		}
	}

	/**
	 * Fetches the system NotificationManager on first use and returns the cached one on later
	 * calls from the same instance.
	 */
	public NotificationManager getNotificationManager(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString;
		LogUtils.i(TAG, messageString);

		// The stored value is cast to Boolean, so "isLine" must have been saved as a boolean. When
		// nothing is stored, the default false drops every message.
		if ((Boolean) PreferencesHelper.getInstance("Setting").getParam(context, "isLine", false)) {
			parseMessage(context, message);	
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Only taps on notifications shown by the push service land here, and they are just
		// logged. Notifications built in showNotify open activities through their own
		// PendingIntents instead.
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.i(TAG, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.i(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.i(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.i(TAG, responseString);
	}

	/**
	 * 解除绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "--->解除绑定" + errorCode + " requestId = "
				+ requestId;
		LogUtils.i(TAG, responseString);

		// Only a successful unbind clears the bound flag; a failed one leaves it unchanged.
		if (errorCode == 0) {
			// 解绑定成功
			PushUtils.setBind(context, false);
		}
	}

	/**
	 * Text without "shop_id" is ignored. If BaseApplication flags the chat or news screen as open,
	 * the raw text is broadcast to it and the count is left alone. Otherwise the count goes up
	 * before showNotify runs, so the notification sees the new total.
	 */
	private void parseMessage(Context context, String content) {
		
		if (content.contains("shop_id")) {
			LogUtils.i(TAG, "-->" + content);		
			
			if (BaseApplication.getInstance().isChat || BaseApplication.getInstance().isNews) {
				Intent intent = new Intent();
				intent.putExtra("message", content);
				intent.setAction(Config.CHATDETAILED_ACTIVITY_ACTION);
				context.sendBroadcast(intent);
			} else {
				mNewNum++;
				showNotify(context, content);
			}
			
		}
	}
	
	private void showNotify(Context context, String message){
		// The message is deserialized before the branches below, because the single-message paths
		// need its shop id, name and body.
		News chatListItem = PushSerialize.deserialize(message);
		
		Intent intent = null;
		PendingIntent pendingIntent = null;

		int icon = R.drawable.ic_launcher;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// outside 9:00-21:59 the "disturb" setting decides whether to vibrate or play a sound
		Date date = new Date(System.currentTimeMillis());
		// Example: at 22:15 getHours returns 22, this test fails, and vibration and sound then
		// play only if "disturb" is off.
		if ((date.getHours() < 22 && date.getHours() > 8)) {
			// "vibrate" and "sound" each turn their own alert on; both default to on, as in
			// NoticeSetActivity.
			if ((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"vibrate", true))
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			if ((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"sound", true))
				builder.setSound(Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.weixin));
		} else if (!((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"disturb", false))) {
			if ((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"vibrate", true))
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			if ((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"sound", true))
				builder.setSound(Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.weixin));
		}		

		builder.setSmallIcon(icon);
		
		/** 根据设置定制推送消息类型 */
		if ((Boolean)PreferencesHelper.getInstance("Setting").getParam(context,"showContent", true)) {
			if (mNewNum > 1) {
				builder.setContentTitle("车品营销宝");
				builder.setContentText(mNewNum + "条新消息");
			} else if (mNewNum == 1) {
				builder.setContentTitle(chatListItem.getShop_name());
				builder.setContentText(chatListItem.getMessage());
			}
		} else {
			builder.setContentTitle("车品营销宝");
			builder.setContentText(mNewNum + "条新消息");
		}
		builder.setAutoCancel(true);

		intent = new Intent();
		// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP brings an
		// existing instance of the target to the front by closing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// One message opens ChatActivity for its shop, and several open NewsActivity. Request
		// codes 0 and 1 keep the two PendingIntents apart, FLAG_UPDATE_CURRENT gives an earlier,
		// untapped one of the same code this notification's extras, and FLAG_ONE_SHOT lets each fire once.
		if (mNewNum == 1) {
			intent.setClass(context, ChatActivity.class);
			Bundle bundleData = new Bundle();
			builder.setAutoCancel(true);
			// The shop id and name travel together in a Bundle stored under the extra "bundle".
			bundleData.putString("shop_id", chatListItem.getShop_id());
			bundleData.putString("shop_name", chatListItem.getShop_name());
			intent.putExtra("bundle", bundleData);
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// The several-messages target is opened without any extras.
			intent.setClass(context, NewsActivity.class);
			pendingIntent = PendingIntent.getActivity(context, 1, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		builder.setContentIntent(pendingIntent);
		
		Notification notification = builder.build();

		getNotificationManager(context).notify(NOTIFY_ID, notification);
	}
}
