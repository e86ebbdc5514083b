/*
 * Parses a product-edit response into a ProductInfo with its template fields, wholesale tiers and
 * gallery image paths. Code 0 gives the bean, and any other code gives the message string. A
 * JSONException anywhere is printed and gives an empty string.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.ProductInfo;
import com.torlatec.producer.bean.Wholesale;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoSerialize implements ISerialize<Object> {
    @Override
    public Object deserialize(String json) {
        try {
            JSONObject productinfo = new JSONObject(json);
            int code = productinfo.getInt("code");
            if (code==0) {
                JSONObject result = productinfo.getJSONObject("result");
                ProductInfo product = new ProductInfo();
                // All eight scalar keys are required and read as strings.
                product.setProduct_id(result.getString("product_id"));
                product.setProduct_name(result.getString("product_name"));
                product.setUnit(result.getString("unit"));
                product.setInventories(result.getString("inventories"));
                product.setIs_sale(result.getString("is_sale"));
                product.setTmpl_id(result.getString("tmpl_id"));
                product.setTmpl_name(result.getString("tmpl_name"));
                product.setModel(result.getString("model"));
                
                // Both wholesale and gallery must be arrays under result; an empty array gives an
                // empty list.
                JSONArray wholesales = result.getJSONArray("wholesale");
                ArrayList<Wholesale> wholesaleList = new ArrayList<Wholesale>();
                // Each tier reads id, minimum, name and price, and all four keys must be present
                // or the whole parse fails.
                for (int j=0; j<wholesales.length(); j++) {
                    Wholesale wholesale = new Wholesale();
                    
                    JSONObject obj = wholesales.getJSONObject(j);
                    wholesale.setId(obj.getString("id"));
                    wholesale.setMinimum(obj.getString("minimum"));
                    wholesale.setName(obj.getString("name"));
                    wholesale.setPrice(obj.getString("price"));
                    
                    wholesaleList.add(wholesale);
                }
                product.setWholesales(wholesaleList);
                
                JSONArray gallerys = result.getJSONArray("gallery");
                // The gallery is flattened to plain path strings:
                // [{"img_path":"a.jpg"},{"img_path":"b.jpg"}] becomes ["a.jpg","b.jpg"], and any
                // other keys in an entry are ignored.
                ArrayList<String> galleryList = new ArrayList<String>();
                for (int j=0; j<gallerys.length(); j++) {
                    JSONObject obj = gallerys.getJSONObject(j);
                    
                    galleryList.add(obj.getString("img_path"));
                }
                product.setGalleries(galleryList);
                
                // The returned bean's lists are fresh ArrayLists built in this call.
                return product;
            }
            else {
                String msg = productinfo.getString("message");
                return msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
