/*
 * Reads the province list into a List of Province in array order; here result is itself a JSON
 * array of objects with id and name. Code 0 gives the list, which is empty if the array is empty.
 * Any other code gives the message string, and a JSONException gives an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject allprovinces = new JSONObject(json);
            int code = allprovinces.getInt("code");
            if (code==0) {
                // No total gate applies here: the array is read directly, so a missing or
                // non-array result throws and returns "".
                JSONArray provinces = allprovinces.getJSONArray("result");
                List<Province> list = new ArrayList<Province>();
                for (int i=0; i<provinces.length(); i++) {
                    JSONObject obj = provinces.getJSONObject(i);
                    Province province = new Province();
                    province.setId(obj.getString("id"));
                    province.setName(obj.getString("name"));
                    list.add(province);
                }
                return list;
            }
            else {
                String msg = allprovinces.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
