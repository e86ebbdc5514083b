/*
 * Reads the context and dateline strings from result into a Shipment bean. A nonzero code returns
 * the message string, and a JSONException returns an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Shipment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject shipmentjson = new JSONObject(json);
            int code = shipmentjson.getInt("code");
            if (code==0) {
                // result must be a single object here, not an array. A missing key or an array in
                // its place throws and yields "".
                JSONObject result = shipmentjson.getJSONObject("result");
                Shipment shipment = new Shipment();
                shipment.setContext(result.getString("context"));
                shipment.setDateline(result.getString("dateline"));
                
                return shipment;
            }
            else {
                String msg = shipmentjson.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
