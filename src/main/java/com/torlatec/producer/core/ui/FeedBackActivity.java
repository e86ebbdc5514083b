/*
 * Collects feedback text and posts it with the app id kept in the "Setting" preferences. The
 * submit button validates the trimmed text, and the handler builds and sends the request. The
 * loading dialog closes on every response and on failure; a successful post thanks the user and
 * closes the screen.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity implements DataCallBack {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.content)
	EditText content;

	private final String FEEDBACK = "http://api.producer.example/feedback";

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
		// Cancels this screen's pending requests once it is hidden.
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		title.setText("意见反馈");
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	public void sureClick(View v) {
		// Both checks use the trimmed text, as it is sent.
		if (TextUtils.isEmpty(content.getText().toString().trim())) {
			ToastUtil.show(this, "请填写反馈意见");
		} else if(content.getText().toString().trim().length() > 500) {
			ToastUtil.show(this, "反馈意见最多500个字符");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	// 提交
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, String> map = new HashMap<String, String>();
				// 意见反馈信息
				map.put("content", content.getText().toString().trim());
				// The app id is read from the "Setting" preferences and falls back to an empty
				// string when unset.
				map.put("app_id", PreferencesHelper.getInstance("Setting").getParam(
						FeedBackActivity.this, "app_id", "").toString());
				GetDataHelper.getData(FeedBackActivity.this,
						257, true, FEEDBACK,
						map, FeedBackActivity.this);
				// The dialog is shown after the request is queued and is closed by both
				// onDataSuccess and onDataError.
				LoadingDialog.showLoading(FeedBackActivity.this, "正在提交...");
				break;
			}
		};
	};

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 257:// 提交反馈
			// Only a Post answer counts as success; any other answer is shown as a toast and the
			// text stays for another try.
			if (object instanceof Post) {
				ToastUtil.show(FeedBackActivity.this, "提交成功，感谢您的支持");
				finish();
			}else {
				ToastUtil.show(this, object);
			}
			break;
		}
		// Outside the switch, so the dialog closes for every response type.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		LoadingDialog.closeLoading();
		// A network failure keeps the screen and its text so the user can submit again.
		ToastUtil.show(this, getResources().getString(R.string.network_error));
	}
}
