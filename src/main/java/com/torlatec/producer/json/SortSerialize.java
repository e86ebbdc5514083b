/*
 * Converts a category-list response into a List of Sort beans, using the same total gate as the
 * order and product lists. Code 0 gives the list, and any other code gives the message string. A
 * JSONException gives an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject sort = new JSONObject(json);
            int code = sort.getInt("code");
            if (code==0) {
                JSONObject result = sort.getJSONObject("result");
                List<Sort> sorts = new ArrayList<Sort>();
                String total = result.getString("total");
                // With total "0" the list key is not read and an empty list returns. A non-numeric
                // total throws NumberFormatException, which is not caught here.
                if (Integer.parseInt(total)>0) {
                    JSONArray list = result.getJSONArray("list");
                    for (int i=0; i<list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        Sort s = new Sort();
                        // category_id and category_name map onto sort_id and sort_name.
                        s.setSort_id(obj.getString("category_id"));
                        s.setSort_name(obj.getString("category_name"));
                        sorts.add(s);
                    }
                }
                return sorts;
            }
            else {
                String msg = sort.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
