/*
 * Extracts only factory_id from a login result into a UserInfo when code is 0. Otherwise it
 * returns the server message, or an empty string on JSON errors.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSerialize implements ISerialize<Object> {

	@Override
	public Object deserialize(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getInt("code") == 0) {
				JSONObject result = jsonObject.getJSONObject("result");
				UserInfo userInfo = new UserInfo();
				userInfo.setFactory_id(result.getString("factory_id"));
				return userInfo;
			} else {
				return jsonObject.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
