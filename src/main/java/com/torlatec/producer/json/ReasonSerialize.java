/*
 * Extracts the producer close reason from result into a Reason bean. A nonzero code returns the
 * message string, and a JSONException returns an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Reason;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject reasoninfo = new JSONObject(json);
            int code = reasoninfo.getInt("code");
            if (code==0) {
                JSONObject result = reasoninfo.getJSONObject("result");
                // Only producer_close_reason is read, and other keys in result are ignored. Its
                // absence throws and gives "".
                String closeReason = result.getString("producer_close_reason");
                Reason reason = new Reason();
                reason.setClose_reason(closeReason);
                
                return reason;
            }
            else {
                String msg = reasoninfo.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
