/*
 * Parses a single order's full details, including its product lines, into an OrderDetailed bean
 * when code is 0. A nonzero code returns the server message, and any missing key or bad JSON
 * returns an empty string. The total is the only computed field, and every other field is copied
 * as a string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.OrderDetailed;
import com.torlatec.producer.bean.OrderProduct;
import com.torlatec.producer.util.CommonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailedSerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                OrderDetailed orderDetailed = new OrderDetailed();
                orderDetailed.setOrder_id(result.getString("order_id"));
                orderDetailed.setOrder_sn(result.getString("order_sn"));
                orderDetailed.setShop_id(result.getString("shop_id"));
                orderDetailed.setAccount(result.getString("account"));
                // The stored total is the amount plus shipping, formatted by CommonHelper. For
                // example, total_amount "100.5" and shipping_fee "8" give 108.5 before formatting.
                // Non-numeric values throw NumberFormatException, which the JSONException handler
                // does not catch.
                orderDetailed.setTotal_amount(CommonHelper.with().format(Double.parseDouble(result.getString("total_amount")) + Double.parseDouble(result.getString("shipping_fee"))));
                orderDetailed.setOriginal_amount(result.getString("original_amount"));
                // The shipping fee is kept unchanged beside the combined total, so the two fields
                // hold different values whenever the fee is not zero.
                orderDetailed.setShipping_fee(result.getString("shipping_fee"));
                orderDetailed.setCreate_time(result.getString("create_time"));
                orderDetailed.setPayment_time(result.getString("payment_time"));
                orderDetailed.setShipping_time(result.getString("shipping_time"));
                orderDetailed.setReceipt_time(result.getString("receipt_time"));
                // The sys_* timestamps are copied as given, with no parsing or range check here.
                orderDetailed.setSys_refund_time(result.getString("sys_refund_time"));
                orderDetailed.setSys_receipt_time(result.getString("sys_receipt_time"));
                orderDetailed.setSys_close_time(result.getString("sys_close_time"));
                orderDetailed.setOrder_status(result.getString("order_status"));
                orderDetailed.setIs_changed(result.getString("is_changed"));
                orderDetailed.setShipping_id(result.getString("shipping_id"));
                orderDetailed.setShipping_code(result.getString("shipping_code"));
                orderDetailed.setShipping_name(result.getString("shipping_name"));
                orderDetailed.setInvoice_no(result.getString("invoice_no"));
                orderDetailed.setConsignee(result.getString("consignee"));
                orderDetailed.setMobile(result.getString("mobile"));
                orderDetailed.setRegion(result.getString("region"));
                orderDetailed.setAddress(result.getString("address"));
                orderDetailed.setMessage(result.getString("message"));
                // The products array is required, and an empty array yields an empty list. Each
                // entry must have all five keys, or the whole order parse fails.
                JSONArray jsonArray = result.getJSONArray("products");
                List<OrderProduct> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    OrderProduct orderProduct = new OrderProduct();
                    orderProduct.setProduct_id(object.getString("product_id"));
                    orderProduct.setProduct_name(object.getString("product_name"));
                    orderProduct.setPrice(object.getString("price"));
                    // Quantity fills num, and img_path fills the product logo.
                    orderProduct.setNum(object.getString("quantity"));
                    orderProduct.setProduct_logo(object.getString("img_path"));
                    list.add(orderProduct);
                }
                // The list is attached only after every product has parsed, so a returned bean
                // never holds a partial product list.
                orderDetailed.setList(list);
                return orderDetailed;
            } else {
                return jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
