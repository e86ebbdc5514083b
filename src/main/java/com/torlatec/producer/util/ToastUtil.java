/*
 * Shows any object, null included, as its String.valueOf text in a short toast.
 */
package com.torlatec.producer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, Object message) {
		Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
	}
}
