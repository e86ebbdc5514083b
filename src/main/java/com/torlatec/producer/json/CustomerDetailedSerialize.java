/*
 * Reads one customer's details from result when code is 0. A nonzero code returns the server
 * message, and a JSON error returns an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.CustomerDetailed;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailedSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                CustomerDetailed customerDetailed = new CustomerDetailed();
                customerDetailed.setCustomer_id(result.getString("customer_id"));
                // Several server keys differ from the bean setters: contact fills the customer
                // name, order_number the order count, and total_amount the price.
                customerDetailed.setCustomer_name(result.getString("contact"));
                customerDetailed.setShop_id(result.getString("shop_id"));
                customerDetailed.setShop_name(result.getString("shop_name"));
                customerDetailed.setMobile(result.getString("mobile"));
                customerDetailed.setTel(result.getString("tel"));
                customerDetailed.setOrder_num(result.getString("order_number"));
                customerDetailed.setPrice(result.getString("total_amount"));
                // All nine keys are required. Memo is read with getString like the rest, so a
                // response without it fails the whole parse.
                customerDetailed.setMemo(result.getString("memo"));
                return customerDetailed;
            } else {
                return jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
