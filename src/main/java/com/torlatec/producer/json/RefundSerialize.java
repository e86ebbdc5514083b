/*
 * Maps one refund record from result into a Refund bean. It returns the message string for a
 * nonzero code, and an empty string when a JSONException is caught.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Refund;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        
        try {
            JSONObject refundjson = new JSONObject(json);
            int code = refundjson.getInt("code");
            if (code==0) {
                JSONObject result = refundjson.getJSONObject("result");
                Refund refund = new Refund();
                // All seven keys are required and kept as strings, including amount and
                // create_time, so no number or date parsing happens here.
                refund.setRefund_id(result.getString("refund_id"));
                refund.setReturn_goods(result.getString("return_goods"));
                refund.setRefund_reason(result.getString("refund_reason"));
                refund.setAmount(result.getString("amount"));
                refund.setCreate_time(result.getString("create_time"));
                refund.setStatus(result.getString("status"));
                // The JSON key reject_reason fills the bean's refuse_reason field.
                refund.setRefuse_reason(result.getString("reject_reason"));
                
                return refund;
            }
            else {
                String msg = refundjson.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
