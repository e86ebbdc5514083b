/*
 * Parses an update-check response into an Update bean holding description, url, version, length
 * and the update flag. A nonzero code returns the message string, and a JSONException returns an
 * empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Update;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject updateinfo = new JSONObject(json);
            int code = updateinfo.getInt("code");
            if (code==0) {
                JSONObject result = updateinfo.getJSONObject("result");
                Update update = new Update();
                update.setDescription(result.getString("description"));
                update.setUrl(result.getString("url"));
                update.setVersion(result.getString("version"));
                // length is the only field read as a number, through getLong: a JSON value such as
                // 1048576 is stored as 1048576L, and a non-numeric value throws.
                update.setLength(result.getLong("length"));
                update.setIsUpdate(result.getString("is_update"));
                
                return update;
            }
            else {
                String msg = updateinfo.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
