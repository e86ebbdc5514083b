/*
 * Converts a paged shipping list into Express beans when code is 0. Other codes return the server
 * message, and JSON errors return an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Express;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                List<Express> list = new ArrayList<>();
                String total = result.getString("total");
                // Total "0" returns an empty list without reading "list". A non-numeric total
                // throws NumberFormatException, which gets past the JSONException catch.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Express express = new Express();
                        // The server's shipping_id and shipping_name fill the bean's express id
                        // and express name.
                        express.setExpress_id(object.getString("shipping_id"));
                        express.setExpress_name(object.getString("shipping_name"));
                        list.add(express);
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
