/*
 * Reads a single company profile from result when code is 0, returning the bean. Otherwise it
 * returns the server message, or an empty string on JSON errors.
 */
package com.torlatec.producer.json;

import com.torlatec.producer.bean.Company;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanySerialize implements ISerialize<Object> {

    @Override
    public Object deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("code") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                Company company = new Company();
                // Server keys named factory_* fill the company_* fields, and "logo" fills the
                // company logo. A missing key throws and discards the whole bean.
                company.setCompany_id(result.getString("factory_id"));
                company.setCompany_name(result.getString("factory_name"));
                company.setCompany_logo(result.getString("logo"));
                company.setRegion(result.getString("region"));
                company.setRegion_id(result.getString("region_id"));
                company.setAddress(result.getString("address"));
                company.setCompany_tel(result.getString("factory_tel"));
                return company;
            } else {
                return jsonObject.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
