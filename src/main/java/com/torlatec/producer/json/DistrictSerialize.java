/*
 * Maps the result array of id/name objects to District beans when code is 0. Otherwise it returns
 * the server message, or an empty string when parsing fails.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.District;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                // Result here is a bare array with no total or paging wrapper. An empty array
                // gives an empty list, and a result that is not an array throws and yields the
                // empty string.
                JSONArray array = jsonObject.getJSONArray("result");
                List<District> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    District district = new District();
                    district.setId(object.getString("id"));
                    district.setName(object.getString("name"));
                    list.add(district);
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
