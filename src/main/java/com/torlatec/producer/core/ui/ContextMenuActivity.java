/*
 * Works as a small screen that returns a result: each button finishes it with its own result code.
 * It also hands back the "position" extra it was started with, so the caller knows which item to
 * act on.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;

/**
 * 聊天消息长按菜单：复制返回 0x1001，删除返回 0x1002，都带回 "position"
 */
@ContentView(R.layout.activity_context_menu)
public class ContextMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
	}

	@OnClick(R.id.copy)
	public void copyClick(View v) {
		back(0x1001);
	}

	@OnClick(R.id.delete)
	public void deleteClick(View v) {
		back(0x1002);
	}

	/**
	 * The caller's "position" is returned unchanged. If the caller sent none, -1 comes back, and
	 * the caller has to treat that as meaning no item.
	 */
	private void back(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(resultCode, intent);
		finish();
	}
}
