/*
 * Converts a paged customer list into Customer beans when code is 0. Other codes return the server
 * message, and JSON errors return an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                List<Customer> list = new ArrayList<>();
                String total = result.getString("total");
                // Only a positive total triggers reading "list", so total "0" returns an empty
                // list. A non-numeric total raises NumberFormatException, which is not caught
                // here.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    // Every entry must carry all seven keys, and one missing key discards the
                    // whole list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Customer customer = new Customer();
                        customer.setCustomer_id(object.getString("customer_id"));
                        // Server key names differ from the setters: contact becomes the customer
                        // name, order_number the order count, total_amount the price, and
                        // chat_number the chat count.
                        customer.setCustomer_name(object.getString("contact"));
                        customer.setShop_name(object.getString("shop_name"));
                        customer.setMobile(object.getString("mobile"));
                        customer.setOrder_num(object.getString("order_number"));
                        customer.setPrice(object.getString("total_amount"));
                        customer.setChat_num(object.getString("chat_number"));
                        list.add(customer);
                    }
                }
                return list;
            } else {
                return jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
