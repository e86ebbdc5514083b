/*
 * Turns a banner list response into a List of Banner beans when code is 0, and otherwise returns
 * the server message string. A JSON parse failure yields an empty string, so callers must check
 * the type of the returned object.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                String total = result.getString("total");
                List<Banner> list = new ArrayList<>();
                // The list array is read only when total parses above zero, so total "0" returns
                // an empty list without touching "list". A non-numeric total throws
                // NumberFormatException, which the JSONException catch does not handle.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Banner banner = new Banner();
                        banner.setImg_path(object.getString("img_path"));
                        banner.setEvent_type(object.getString("event_type"));
                        banner.setType_id(object.getString("type_id"));
                        banner.setUrl(object.getString("url"));
                        list.add(banner);
                    }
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
