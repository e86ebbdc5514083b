/*
 * Logs at info level, under a fixed app tag unless the caller gives one.
 */
package com.torlatec.producer.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "yasnProducer";

	public static void i(String message) {
		i(TAG, message);
	}

	public static void i(String tag, String message) {
		// String.valueOf logs a null message as the text "null".
		Log.i(tag, String.valueOf(message));
	}
}
