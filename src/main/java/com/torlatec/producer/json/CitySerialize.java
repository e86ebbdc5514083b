/*
 * Maps a flat result array of id/name objects to City beans when code is 0. Otherwise it returns
 * the message, or an empty string on JSON errors.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySerialize implements ISerialize<Object> {

	@Override
	public Object deserialize(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getInt("code") == 0) {
				// Unlike the paged responses there is no total here, and an empty array simply
				// gives an empty list.
				JSONArray array = jsonObject.getJSONArray("result");
				List<City> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					City city = new City();
					city.setId(object.getString("id"));
					city.setName(object.getString("name"));
					list.add(city);
				}
				return list;
			} else {
				return jsonObject.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
