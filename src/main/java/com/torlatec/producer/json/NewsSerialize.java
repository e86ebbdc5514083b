/*
 * Builds a List of News beans from a paged message list when code is 0. Other codes return the
 * server message, and JSON errors return an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                List<News> list = new ArrayList<>();
                String total = result.getString("total");
                // Total "0" returns an empty list. A non-numeric total throws
                // NumberFormatException, which escapes the JSONException catch.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        News news = new News();
                        news.setShop_id(object.getString("shop_id"));
                        news.setShop_name(object.getString("shop_name"));
                        news.setShop_logo(object.getString("shop_logo"));
                        news.setMessage(object.getString("message"));
                        // The create_time key is stored as the news time field.
                        news.setTime(object.getString("create_time"));
                        // The count is always set to "0" here rather than read from the response.
                        news.setNum("0");
                        list.add(news);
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
