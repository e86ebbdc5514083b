/*
 * Reads a generic post response into a Post holding one string value. It returns the message
 * string for a nonzero code, and an empty string after a JSONException.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Post;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject postjson = new JSONObject(json);
            int code = postjson.getInt("code");
            if (code==0) {
                Post post = new Post();
                
                // A missing result returns the Post with no value set.
                JSONObject result = postjson.optJSONObject("result");
                if (result!=null) {
                    // With total missing or false, {"url":"a.png"} gives "a.png", and an empty
                    // result leaves value unset.
                    if (!result.optBoolean("total")) {
                        // the value of the first key in result
                        Iterator iterator = result.keys();
                        if (iterator.hasNext()) {
                            post.setValue(result.getString(iterator.next().toString()));
                        }
                    }
                    else if (result.optBoolean("message")) {
                        post.setValue(postjson.getString("message"));
                    }
                    else {
                        post.setValue("");
                    }
                }
                
                return post;
            }
            else {
                String msg = postjson.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
