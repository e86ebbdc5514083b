/*
 * Shows a final confirmation screen whose title and two tip lines come from a bundle stored under
 * the "bundle" intent extra. The back arrow is hidden and the back key is ignored, so the enter
 * button, which opens MainActivity and finishes this screen, is the only way out.
 */
package com.torlatec.producer.core.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ActivityHelper;

/**
 * 完成页面
 */
@ContentView(R.layout.activity_complete)
public class CompleteActivity extends BaseActivity{
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	LinearLayout back;
	@ViewInject(R.id.imageView)
	ImageView imageView;
	@ViewInject(R.id.tip1)
	TextView tip1;
	@ViewInject(R.id.tip2)
	TextView tip2;
	@ViewInject(R.id.enter)
	TextView enter;
	@ViewInject(R.id.other)
	TextView other;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	@Override
	public void initData() {
		back.setVisibility(View.INVISIBLE);
		// Callers must supply this extra; without it getBundleExtra returns null and the getString
		// calls below throw.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		title.setText(bundle.getString("title"));
		tip1.setText(bundle.getString("tip1"));
		tip2.setText(bundle.getString("tip2"));
		
	}
	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}
	@OnClick({ R.id.enter })
	public void enterClick(View v){
		ActivityHelper.init(this).startActivity(MainActivity.class);
		finish();
	}
	@OnClick({ R.id.other })
	public void otherClick(View v){
		
	}
}
