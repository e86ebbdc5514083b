/*
 * Extracts the stored file path from an upload response into an UpLoad bean. Otherwise it returns
 * the message string, or an empty string after a JSONException.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.UpLoad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject upload = new JSONObject(json);
            int code = upload.getInt("code");
            if (code==0) {
                JSONArray result = upload.getJSONArray("result");
                // Only the first element is used; with two uploaded entries, the second file_path
                // is ignored.
                if (result.length()>0) {
                    JSONObject obj = result.getJSONObject(0);
                    UpLoad info = new UpLoad();
                    info.setFile_path(obj.getString("file_path"));
                    
                    return info;
                }
            }
            // an empty result falls back to the message as well
            String msg = upload.getString("message");
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
