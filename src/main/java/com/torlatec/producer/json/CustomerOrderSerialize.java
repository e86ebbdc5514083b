/*
 * Parses a paged list of a customer's orders into CustomerOrder beans, each holding its own list
 * of Product beans. Code 0 gives the list and another code gives the server message. A JSON error
 * anywhere, even in one nested product, gives an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.CustomerOrder;
import com.torlatec.producer.bean.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrderSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                String total = result.getString("total");
                List<CustomerOrder> list = new ArrayList<>();
                // A total of "0" skips both loops and returns an empty list. A non-numeric total
                // throws NumberFormatException, which this catch does not handle.
                if (Integer.parseInt(total) > 0) {
                    JSONArray array = result.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CustomerOrder customerOrder = new CustomerOrder();
                        customerOrder.setOrder_id(object.getString("order_id"));
                        customerOrder.setOrder_status(object.getString("order_status"));
                        customerOrder.setCreate_time(object.getString("create_time"));
                        customerOrder.setTotal_amount(object.getString("total_amount"));
                        List<Product> products = new ArrayList<>();
                        // Each order must carry its own products array, and an empty array gives
                        // that order an empty product list.
                        JSONArray array2 = object.getJSONArray("products");
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject object2 = array2.getJSONObject(j);
                            Product product = new Product();
                            product.setProduct_name(object2.getString("product_name"));
                            // The product's img_path fills its logo, and quantity fills the order
                            // number field.
                            product.setProduct_logo(object2.getString("img_path"));
                            product.setPrice(object2.getString("price"));
                            product.setOrder_num(object2.getString("quantity"));
                            products.add(product);
                        }
                        // A fresh product list is created for each order, so no two orders share a
                        // product list.
                        customerOrder.setList(products);
                        list.add(customerOrder);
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
