/*
 * Builds explicit Intents from the wrapped Activity to a target class and starts them, with or
 * without a request code; each init call creates a new wrapper.
 */
package com.torlatec.producer.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转，参数以 "bundle" 附加传递
 */
public class ActivityHelper {

	private final Activity activity;

	private ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public static ActivityHelper init(Activity activity) {
		return new ActivityHelper(activity);
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		activity.startActivity(intent(cls, bundle));
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(cls, null, requestCode);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		activity.startActivityForResult(intent(cls, bundle), requestCode);
	}

	/**
	 * A null bundle adds no extra at all, so the target finds no "bundle" key rather than an empty
	 * Bundle.
	 */
	private Intent intent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		return intent;
	}
}
