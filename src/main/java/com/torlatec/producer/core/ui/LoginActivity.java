/*
 * Sign-in screen. It registers itself, calls finishOthers and, if the stored UserInfo already has
 * a factory id, goes straight to MainActivity. Otherwise loginClick checks both fields and posts
 * 0x001 to the handler, which sends the account and password as request 258. A UserInfo reply
 * stores the typed account and password plus the returned factory id, sets "isLine" in the
 * "Setting" preferences and opens MainActivity. The register and forget links both open
 * VerifyPhoneActivity and differ only in their "type" extra.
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
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements DataCallBack {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.account)
	ClearEditText account;
	@ViewInject(R.id.password)
	ClearEditText password;
	private final String LOGIN = "https://api.app.example/producer/user/login";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:
				Map<String, String> map = new HashMap<String, String>();
				map.put("account", account.getText().toString());
				map.put("password", password.getText().toString());
				GetDataHelper.getData(LoginActivity.this, 258, true, LOGIN, map, LoginActivity.this);
				LoadingDialog.showLoading(LoginActivity.this, "正在登录...");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		BaseApplication.getInstance().finishOthers(this);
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
		// 已登录：直接进入首页
		if (!TextUtils.isEmpty(UserHelper.init(this).getUserInfo().getFactory_id())) {
			ActivityHelper.init(this).startActivity(MainActivity.class);
			finish();
			return;
		}
		title.setText("登录");
	}

	@OnClick(R.id.login)
	public void loginClick(View v) {
		if (TextUtils.isEmpty(account.getText().toString())) {
			ToastUtil.show(this, "请输入手机号");
		} else if (TextUtils.isEmpty(password.getText().toString())) {
			ToastUtil.show(this, "请输入密码");
		} else {
			handler.sendEmptyMessage(0x001);
		}
	}

	@OnClick(R.id.register)
	public void registerClick(View v) {
		Bundle bundle = new Bundle();
		// Only this "type" value tells the register launch apart from forgetClick's (2 versus 1),
		// so the two values must stay different.
		bundle.putInt("type", 2);
		ActivityHelper.init(this).startActivity(VerifyPhoneActivity.class, bundle);
	}

	@OnClick(R.id.forget)
	public void forgetClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		ActivityHelper.init(this).startActivity(VerifyPhoneActivity.class, bundle);
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 258:
			if (object instanceof UserInfo) {
				// Starts from the stored UserInfo rather than the reply. The reply contributes
				// only its factory id; the account and password come from the text fields as
				// typed.
				UserInfo userInfo = UserHelper.init(this).getUserInfo();
				userInfo.setAccount(account.getText().toString());
				userInfo.setPassword(password.getText().toString());
				userInfo.setFactory_id(((UserInfo) object).getFactory_id());
				UserHelper.init(this).updateUser(userInfo);
				PreferencesHelper.getInstance("Setting").setParam(this, "isLine", true);
				ActivityHelper.init(this).startActivity(MainActivity.class);
				finish();
			} else {
				ToastUtil.show(this, object);
			}
			break;
		}
		// Runs for every reply, success or message, so the loading dialog never stays open after a
		// response.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String error) {
		LoadingDialog.closeLoading();
		ToastUtil.show(this, getResources().getString(R.string.network_error));
	}
}
