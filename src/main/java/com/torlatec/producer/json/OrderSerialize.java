/*
 * Turns an order-list response into a List of Order beans, each holding its own List of
 * OrderProduct. The envelope's code picks the outcome: 0 yields the list, and any other code
 * yields the server's message string. A JSONException from malformed text or a missing or mistyped
 * key is printed and turns into an empty string, so callers tell the three cases apart by the
 * returned type and value.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Order;
import com.torlatec.producer.bean.OrderProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject orderinfo = new JSONObject(json);
            int code = orderinfo.getInt("code");
            if (code==0) {
                JSONObject result = orderinfo.getJSONObject("result");
                String total = result.getString("total");
                List<Order> orders = new ArrayList<Order>();
                // total is a numeric string, and the list array is read only when it is above
                // zero, so {"total":"0"} returns an empty list even with no list key. A
                // non-numeric total throws NumberFormatException, which the JSONException catch
                // does not take, so it reaches the caller.
                if (Integer.parseInt(total)>0) {
                    JSONArray list = result.getJSONArray("list");
                    for (int i=0; i<list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        Order order = new Order();
                        order.setOrder_id(obj.getString("order_id"));
                        order.setOrder_sn(obj.getString("order_sn"));
                        order.setOrder_status(obj.getString("order_status"));
                        order.setShop_name(obj.getString("shop_name"));
                        order.setShipping_fee(obj.getString("shipping_fee"));
                        order.setTotal_amount(obj.getString("total_amount"));
                        order.setTotal_quantity(obj.getString("total_quantity"));
                        order.setShipping_code(obj.getString("shipping_code"));
                        order.setInvoice_no(obj.getString("invoice_no"));
                        
                        // Every order must carry a products array. One missing key in any order or
                        // product fails the whole parse and returns "", not a partial list.
                        JSONArray products = obj.getJSONArray("products");
                        List<OrderProduct> productList = new ArrayList<OrderProduct>();
                        for (int j=0; j<products.length(); j++) {
                            JSONObject product = products.getJSONObject(j);
                            OrderProduct orderProduct = new OrderProduct();
                            orderProduct.setProduct_id(product.getString("product_id"));
                            orderProduct.setProduct_name(product.getString("product_name"));
                            orderProduct.setPrice(product.getString("price"));
                            // The JSON keys differ from the bean names here: quantity feeds num
                            // and img_path feeds the product logo.
                            orderProduct.setNum(product.getString("quantity"));
                            orderProduct.setProduct_logo(product.getString("img_path"));
                            
                            productList.add(orderProduct);
                        }
                        order.setList(productList);
                        orders.add(order);
                    }
                }
                // an empty list when there are no orders
                return orders;
            }
            else {
                String msg = orderinfo.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
