/*
 * Static checks on a raw response: whether its code is 0, and whether a successful response also
 * carries items.
 */
package com.torlatec.producer.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSerialize {

	public static boolean iSCache(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("code") == 0) {
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * With code 0, a non-empty total decides the answer ("3" gives true, "0" gives false). Without
	 * a total, the presence of result decides. Any JSON error gives false.
	 */
	public static boolean hasItems(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("code") == 0) {
				JSONObject result = jsonObject.getJSONObject("result");
				String total = result.optString("total");
				if (!TextUtils.isEmpty(total)) {
					return Integer.parseInt(total) > 0;
				} else {
					Object object = jsonObject.opt("result");
					return object != null;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
