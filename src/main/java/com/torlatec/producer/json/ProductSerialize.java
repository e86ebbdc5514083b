/*
 * Turns a product-list response into a List of Product beans. Code 0 gives the list, and any other
 * code gives the message string. A JSONException is printed and gives an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject product = new JSONObject(json);
            int code = product.getInt("code");
            if (code==0) {
                JSONObject result = product.getJSONObject("result");
                String total = result.getString("total");
                List<Product> products = new ArrayList<Product>();
                // The list array is read only when total parses above zero: "5" reads list, and
                // "0" returns the empty list at once. A non-numeric total throws
                // NumberFormatException past the catch.
                if (Integer.parseInt(total)>0) {
                    JSONArray list = result.getJSONArray("list");
                    for (int i=0; i<list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        Product prod = new Product();
                        prod.setProduct_id(obj.getString("product_id"));
                        prod.setProduct_name(obj.getString("product_name"));
                        // img_path fills the product logo and order_number fills order_num; every
                        // key is required for each item.
                        prod.setProduct_logo(obj.getString("img_path"));
                        prod.setPrice(obj.getString("price"));
                        prod.setOrder_num(obj.getString("order_number"));
                        prod.setInventories(obj.getString("inventories"));
                        prod.setIs_sale(obj.getString("is_sale"));
                        
                        products.add(prod);
                    }
                }
                // an empty list when there are no products
                return products;
            }
            else {
                String msg = product.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
