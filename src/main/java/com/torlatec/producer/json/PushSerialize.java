/*
 * Parses a pushed chat payload into a News bean. It reads top-level keys with no code or result
 * envelope, is static, and returns null rather than a string on failure.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.News;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSerialize {
    public static News deserialize(String json) {
        News news = null;
        try {
            JSONObject pushjson = new JSONObject(json);
            news = new News();
            news.setChat_id(pushjson.getString("chat_id"));
            news.setShop_id(pushjson.getString("shop_id"));
            news.setShop_name(pushjson.getString("shop_name"));
            news.setShop_logo(pushjson.getString("shop_logo"));
            news.setMessage(pushjson.getString("message"));
            news.setTime(pushjson.getString("create_time"));
            // num is fixed at "1" for each parsed push.
            news.setNum("1");
            
            return news;
        } catch (JSONException e) {
            e.printStackTrace();
            // Resets news so that a bean filled before the failing key is never returned.
            news = null;
        }
        return news;
    }
}
