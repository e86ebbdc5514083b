/*
 * Home screen. Each tile opens one feature screen through ActivityHelper with no extras, and
 * initData only sets the title. On creation it starts the push service unless PushUtils reports an
 * existing bind. Unlike the sub-screens, it has no back handler.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.PushUtils;

/**
 * 首页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// Checking hasBind first means a recreated home screen does not call startWork again once
		// a bind exists. The 0 and the key string are passed to PushManager unchanged.
		if (!PushUtils.hasBind(this)) {
			PushManager.startWork(this, 0, "YOUR_BAIDU_API_KEY");
		}
		initData();
	}

	@Override
	public void initData() {
		title.setText("工厂宝");
	}

	@OnClick(R.id.order)
	public void orderClick(View v) {
		ActivityHelper.init(this).startActivity(OrderActivity.class);
	}

	@OnClick(R.id.product)
	public void productClick(View v) {
		ActivityHelper.init(this).startActivity(ProductActivity.class);
	}

	@OnClick(R.id.customer)
	public void customerClick(View v) {
		ActivityHelper.init(this).startActivity(CustomerActivity.class);
	}

	@OnClick(R.id.news)
	public void newsClick(View v) {
		ActivityHelper.init(this).startActivity(NewsActivity.class);
	}

	@OnClick(R.id.company)
	public void companyClick(View v) {
		ActivityHelper.init(this).startActivity(CompanyActivity.class);
	}

	@OnClick(R.id.setting)
	public void settingClick(View v) {
		ActivityHelper.init(this).startActivity(SettingActivity.class);
	}
}
