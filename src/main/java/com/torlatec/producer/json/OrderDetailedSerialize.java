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

    /**
     * Returns an OrderDetailed on code 0, otherwise the message; every key read below is required,
     * and any missing one returns an empty string.
     */
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject jsonJSONObject = jsonObject.getJSONObject("result");
                OrderDetailed result = new OrderDetailed();
                result.setOrder_id(jsonJSONObject.getString("order_id"));
                result.setOrder_sn(jsonJSONObject.getString("order_sn"));
                result.setShop_id(jsonJSONObject.getString("shop_id"));
                result.setAccount(jsonJSONObject.getString("account"));
                // Stored total includes shipping: total_amount "100.00" with shipping_fee "12.50"
                // gives 112.5 before formatting. A non-numeric amount throws
                // NumberFormatException, which is not caught here.
                result.setTotal_amount(CommonHelper.with().format(Double.parseDouble(jsonJSONObject.getString("total_amount")) + Double.parseDouble(jsonJSONObject.getString("shipping_fee"))));
                result.setOriginal_amount(jsonJSONObject.getString("original_amount"));
                // shipping_fee is also kept as its own raw string, so adding it to the total again
                // would count it twice.
                result.setShipping_fee(jsonJSONObject.getString("shipping_fee"));
                result.setCreate_time(jsonJSONObject.getString("create_time"));
                result.setPayment_time(jsonJSONObject.getString("payment_time"));
                result.setShipping_time(jsonJSONObject.getString("shipping_time"));
                result.setReceipt_time(jsonJSONObject.getString("receipt_time"));
                result.setSys_refund_time(jsonJSONObject.getString("sys_refund_time"));
                result.setSys_receipt_time(jsonJSONObject.getString("sys_receipt_time"));
                result.setSys_close_time(jsonJSONObject.getString("sys_close_time"));
                result.setOrder_status(jsonJSONObject.getString("order_status"));
                result.setIs_changed(jsonJSONObject.getString("is_changed"));
                result.setShipping_id(jsonJSONObject.getString("shipping_id"));
                result.setShipping_code(jsonJSONObject.getString("shipping_code"));
                result.setShipping_name(jsonJSONObject.getString("shipping_name"));
                result.setInvoice_no(jsonJSONObject.getString("invoice_no"));
                result.setConsignee(jsonJSONObject.getString("consignee"));
                result.setMobile(jsonJSONObject.getString("mobile"));
                result.setRegion(jsonJSONObject.getString("region"));
                result.setAddress(jsonJSONObject.getString("address"));
                result.setMessage(jsonJSONObject.getString("message"));
                // products must be present; an empty array leaves an empty list.
                JSONArray jsonArray = jsonJSONObject.getJSONArray("products");
                List<OrderProduct> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    OrderProduct orderProduct = new OrderProduct();
                    orderProduct.setProduct_id(object.getString("product_id"));
                    orderProduct.setProduct_name(object.getString("product_name"));
                    orderProduct.setPrice(object.getString("price"));
                    // quantity goes to num and img_path to the product logo.
                    orderProduct.setNum(object.getString("quantity"));
                    orderProduct.setProduct_logo(object.getString("img_path"));
                    list.add(orderProduct);
                }
                result.setList(list);
                return result;
            } else {
                return jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
