/*
 * Menu screen for account and password. Back finishes it, and its two buttons open
 * ChangePhoneActivity and ModifyPasswordActivity without passing any extras. Each one opens on
 * top, leaving this screen to return to. It keeps no state and sends no requests, so it has no
 * onStop cancel.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ActivityHelper;

/**
 * 账号与密码
 */
@ContentView(R.layout.activity_modify)
public class ModifyActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
		title.setText("账号与密码");
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.change_phone)
	public void changePhoneClick(View v) {
		ActivityHelper.init(this).startActivity(ChangePhoneActivity.class);
	}

	@OnClick(R.id.modify_password)
	public void modifyPasswordClick(View v) {
		ActivityHelper.init(this).startActivity(ModifyPasswordActivity.class);
	}
}
