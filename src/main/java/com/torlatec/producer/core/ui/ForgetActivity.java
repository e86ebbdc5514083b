/*
 * Lets a verified user set a new password. submitClick checks the length and posts message 1 to
 * the handler. The handler sends the mobile number and the new password as request 258 and shows a
 * loading dialog. A UserInfo reply opens LoginActivity and finishes this screen; any other reply
 * is shown as a toast. onStop cancels this screen's pending requests.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码（重置密码）
 */
@ContentView(R.layout.activity_forget)
public class ForgetActivity extends BaseActivity implements DataCallBack {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.password)
	ClearEditText password;
	private final String FORGET = "https://api.vendor.example/producer/user/forget";

	/**
	 * The starting intent must carry a "bundle" extra holding "mobile". Without that bundle,
	 * getString is called on null and throws.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", getIntent().getBundleExtra("bundle").getString("mobile"));
				map.put("password", password.getText().toString());
				GetDataHelper.getData(ForgetActivity.this, 258, true, FORGET, map, ForgetActivity.this);
				LoadingDialog.showLoading(ForgetActivity.this, "正在提交...");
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
		title.setText("重置密码");
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	public void submitClick(View v) {
		if (TextUtils.isEmpty(password.getText().toString())) {
			ToastUtil.show(this, "请填写密码");
		} else if (!(password.getText().toString().length() >= 6 && password
				.getText().toString().length() <= 16)) {
			ToastUtil.show(this, "密码必须为6-16个字符，区分大小写");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 258:
			if (object instanceof UserInfo) {
				ToastUtil.show(this, "密码重置成功，请重新登录");
				ActivityHelper.init(this).startActivity(LoginActivity.class);
				finish();
			} else {
				// Any other reply object, such as a server message string, is shown as a toast and
				// the screen stays open for another try.
				ToastUtil.show(this, object);
			}
			break;
		}
		// Runs after the switch for every reply type, so the dialog closes whether or not the
		// reply was a UserInfo.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		LoadingDialog.closeLoading();
		ToastUtil.show(this, getResources().getString(R.string.network_error));
	}
}
