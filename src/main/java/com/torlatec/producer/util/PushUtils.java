/*
 * Stores one boolean flag in the "push" preferences file. It reads false until setBind has saved a
 * value, and commit writes synchronously.
 */
package com.torlatec.producer.util;

import android.content.Context;

/**
 * 记录推送是否已绑定
 */
public class PushUtils {

	private static final String NAME = "push";
	private static final String KEY = "bind";

	public static void setBind(Context context, boolean bind) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY, bind).commit();
	}

	public static boolean hasBind(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(KEY, false);
	}
}
