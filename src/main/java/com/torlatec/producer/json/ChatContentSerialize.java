/*
 * Reads a single chat entry (id, logo, create time) from result when code is 0. Otherwise it
 * returns the message string, or an empty string if the JSON cannot be parsed.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.ChatContent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatContentSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                // Every field is read with getString, so a missing key throws and the method falls
                // through to the empty string.
                JSONObject result = jsonObject.getJSONObject("result");
                ChatContent content = new ChatContent();
                content.setChat_id(result.getString("chat_id"));
                content.setLogo(result.getString("logo"));
                content.setCreate_time(result.getString("create_time"));
                return content;
            } else {
                return jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
