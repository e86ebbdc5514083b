/*
 * Reads the template list into a List of Template beans in array order; here result is a plain
 * array of objects with tmpl_id and name. A nonzero code returns the message string, and a
 * JSONException returns an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject alltemplate = new JSONObject(json);
            int code = alltemplate.getInt("code");
            if (code==0) {
                // Unlike the list parsers with a total field, the array is read directly. An empty
                // array yields an empty list, and a missing one yields "".
                JSONArray result = alltemplate.getJSONArray("result");
                List<Template> list = new ArrayList<Template>();
                for (int i=0; i<result.length(); i++) {
                    JSONObject obj = result.getJSONObject(i);
                    Template template = new Template();
                    template.setTmpl_id(obj.getString("tmpl_id"));
                    template.setName(obj.getString("name"));
                    list.add(template);
                }
                return list;
            }
            else {
                String msg = alltemplate.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
