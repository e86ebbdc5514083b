/*
 * Builds a List of Chat beans from a paged result when code is 0. It returns the server message
 * for any other code and an empty string on any JSON error.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                List<Chat> list = new ArrayList<>();
                String total = result.getString("total");
                // Only a positive total leads to reading "list", so total "0" yields an empty
                // list. A NumberFormatException from a non-numeric total is not caught here.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        // An entry missing any of its six keys aborts the whole list, so the
                        // method returns "" rather than a partial result.
                        JSONObject object = array.getJSONObject(i);
                        Chat chat = new Chat();
                        chat.setChat_id(object.getString("chat_id"));
                        chat.setName(object.getString("name"));
                        chat.setLogo(object.getString("logo"));
                        chat.setMessage(object.getString("message"));
                        // The chat type comes from the "oneself" key, not from a "type" key.
                        chat.setType(object.getString("oneself"));
                        chat.setCreate_time(object.getString("create_time"));
                        list.add(chat);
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
