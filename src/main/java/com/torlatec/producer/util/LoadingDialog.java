/*
 * Keeps at most one loading dialog in a static field. showLoading closes any current dialog,
 * builds a dark box with a white spinner and optional text, and records the new dialog only once
 * it has shown. closeLoading dismisses whatever is recorded. Both methods touch views, so call
 * them on the main thread.
 */
package com.torlatec.producer.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.ProgressWheel;

/**
 * 加载中对话框，同一时间只有一个
 */
public class LoadingDialog {

	private static Dialog dialog;

	/** message 为 null 时只显示转圈 */
	public static void showLoading(Context context, String message) {
		// Dismissing the previous dialog first means repeated calls never stack dialogs.
		closeLoading();
		ScreenHelper screen = ScreenHelper.init(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = screen.dip2pix(16);
		layout.setPadding(padding, padding, padding, padding);
		// The 0xCC alpha makes the black box mostly opaque.
		layout.setBackgroundColor(0xCC000000);
		ProgressWheel wheel = new ProgressWheel(context);
		wheel.setBarColor(Color.WHITE);
		int size = screen.dip2pix(40);
		layout.addView(wheel, new LinearLayout.LayoutParams(size, size));
		if (message != null) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(Color.WHITE);
			text.setPadding(0, padding / 2, 0, 0);
			layout.addView(text);
		}
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(layout);
		d.setCanceledOnTouchOutside(false);
		if (d.getWindow() != null) {
			// A transparent window background lets only the dark layout show, without the default
			// dialog frame.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		try {
			d.show();
			dialog = d;
		} catch (Exception e) {
			// 界面已关闭
			dialog = null;
		}
	}

	public static void closeLoading() {
		Dialog d = dialog;
		// The field is cleared before dismissing, so a failing dismiss leaves no stale reference.
		// A dialog already closed with the back key is skipped by the isShowing check.
		dialog = null;
		try {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		} catch (Exception e) {
			// 界面已关闭
		}
	}
}
