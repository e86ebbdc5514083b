/*
 * Shows four notification switches, loaded from the "Setting" preferences with defaults, and
 * writes their states back under the same keys when the screen is destroyed. The view fields are
 * injected in onCreate before initData reads the stored values. The PreferencesHelper stored in
 * the instance field is what both the loading and the saving steps use.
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
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.view.SwitchButton;

@ContentView(R.layout.activity_notice_set)
public class NoticeSetActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.showButton)
	SwitchButton showButton;
	@ViewInject(R.id.disturbButton)
	SwitchButton disturbButton;
	@ViewInject(R.id.soundButton)
	SwitchButton soundButton;
	@ViewInject(R.id.vibrateButton)
	SwitchButton vibrateButton;
	private PreferencesHelper instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		// Injection must run before initData, because the switches and title are only filled in by
		// it and would still be null.
		ViewUtils.inject(this);
		initData();
	}
	
	@Override
	public void initData() {
		title.setText("消息提醒设置");
		instance = PreferencesHelper.getInstance("Setting");
		// Defaults when nothing is stored: show content, sound and vibrate are on, do-not-disturb
		// is off; the cast assumes each stored value is a Boolean.
		showButton.setChecked((boolean)instance.getParam(this, "showContent", true));
		disturbButton.setChecked((boolean)instance.getParam(this, "disturb", false));
		soundButton.setChecked((boolean)instance.getParam(this, "sound", true));
		vibrateButton.setChecked((boolean)instance.getParam(this, "vibrate", true));
	}
	
	/**
	 * Switch changes are saved only here, so nothing is persisted while the screen is open;
	 * instance is always set, since onCreate runs initData first.
	 */
	protected void onDestroy() {
		super.onDestroy();
		instance.setParam(this, "showContent", showButton.isChecked());
		instance.setParam(this, "disturb", disturbButton.isChecked());
		instance.setParam(this, "sound", soundButton.isChecked());
		instance.setParam(this, "vibrate", vibrateButton.isChecked());
	}
	
	@OnClick(R.id.backButton)
	public void backClick(View view){
		finish();
	}
}
