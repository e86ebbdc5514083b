/*
 * Builds a ProductDetailed from a single-product response. Scalar fields come straight from
 * result, then the wholesale, gallery and params arrays are each turned into a list of beans and
 * stored on it. A code other than 0 returns the message string instead. Any JSONException, such as
 * one from a missing array or key, is printed and yields an empty string, so no partly filled bean
 * is ever returned.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Gallery;
import com.torlatec.producer.bean.ProductDetailed;
import com.torlatec.producer.bean.Wholesale;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailedSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject productinfo = new JSONObject(json);
            int code = productinfo.getInt("code");
            if (code==0) {
                JSONObject result = productinfo.getJSONObject("result");
                ProductDetailed productDetailed = new ProductDetailed();
                productDetailed.setProduct_id(result.getString("product_id"));
                productDetailed.setProduct_name(result.getString("product_name"));
                productDetailed.setUnit(result.getString("unit"));
                // The JSON key order_number feeds the order_num field.
                productDetailed.setOrder_num(result.getString("order_number"));
                productDetailed.setInventories(result.getString("inventories"));
                productDetailed.setAudit_status(result.getString("audit_status"));
                productDetailed.setAudit_remark(result.getString("audit_remark"));
                productDetailed.setShipping_fee(result.getString("shipping_fee"));
                productDetailed.setIs_sale(result.getString("is_sale"));
                productDetailed.setContent(result.getString("content"));
                
                // All three arrays are required. An empty array gives an empty list, but a missing
                // one throws and the method returns "".
                JSONArray wholesales = result.getJSONArray("wholesale");
                ArrayList<Wholesale> wholesaleList = new ArrayList<Wholesale>();
                for (int j=0; j<wholesales.length(); j++) {
                    Wholesale wholesale = new Wholesale();
                    
                    JSONObject obj = wholesales.getJSONObject(j);
                    // Each tier needs id, minimum, maximum, name and price. Bounds and prices stay
                    // strings, so no numeric check happens here.
                    wholesale.setId(obj.getString("id"));
                    wholesale.setMinimum(obj.getString("minimum"));
                    wholesale.setMaximum(obj.getString("maximum"));
                    wholesale.setName(obj.getString("name"));
                    wholesale.setPrice(obj.getString("price"));
                    
                    wholesaleList.add(wholesale);
                }
                productDetailed.setWholesales(wholesaleList);
                
                JSONArray gallerys = result.getJSONArray("gallery");
                ArrayList<Gallery> galleryList = new ArrayList<Gallery>();
                for (int j=0; j<gallerys.length(); j++) {
                    Gallery gallery = new Gallery();
                    
                    JSONObject obj = gallerys.getJSONObject(j);
                    // Each gallery entry keeps both its id and its path, unlike the product-info
                    // parse, which keeps only paths.
                    gallery.setImg_id(obj.getString("img_id"));
                    gallery.setImg_path(obj.getString("img_path"));
                    
                    galleryList.add(gallery);
                }
                productDetailed.setGalleries(galleryList);
                
                // params is read last, so a failure here still discards the wholesale and gallery
                // lists already built, and only the catch's "" leaves the method.
                JSONArray params = result.getJSONArray("params");
                ArrayList<ProductDetailed.Param> paramList = new ArrayList<ProductDetailed.Param>();
                for (int j=0; j<params.length(); j++) {
                    // Param is an inner class, so each one needs an enclosing ProductDetailed. A
                    // fresh throwaway instance serves for that, not productDetailed.
                    ProductDetailed.Param param = new ProductDetailed().new Param();
                    
                    JSONObject obj = params.getJSONObject(j);
                    // Params follow array order: [{"name":"Color","value":"Red"}] gives one Param
                    // named Color with value Red.
                    param.name = obj.getString("name");
                    param.value = obj.getString("value");
                    
                    paramList.add(param);
                }
                productDetailed.setParams(paramList);
                
                return productDetailed;
            }
            else {
                // On a nonzero code only message is read, and its absence throws and yields ""
                // too.
                String msg = productinfo.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
