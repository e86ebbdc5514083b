/*
 * Extends Product with detail fields: shipping fee, unit, audit data, content, Gallery images,
 * Wholesale entries, and name and value parameters. Its getters return the stored collections, not
 * copies.
 */
package com.torlatec.producer.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailed extends Product{


    private String shipping_fee;
    private String unit;
    private List<Gallery> galleries;
    private String audit_status;//	审核状态
    private String audit_remark;//	审核描述
    private String content;

    public String getAudit_status() {
		return audit_status;
	}

    public String getAudit_remark() {
		return audit_remark;
	}

    public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}

    public void setAudit_remark(String audit_remark) {
		this.audit_remark = audit_remark;
	}

    public List<Gallery> getGalleries() {
        return galleries;
    }

    /**
     * Typed as ArrayList rather than List, so setWholesales accepts only ArrayList instances.
     */
    public ArrayList<Wholesale> getWholesales() {
        return wholesales;
    }

    public List<Param> getParams() {
        return Params;
    }

    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    public void setWholesales(ArrayList<Wholesale> wholesales) {
        this.wholesales = wholesales;
    }

    /**
     * The field is spelled Params with a capital P and differs from the parameter by case, so the
     * plain assignment targets the field.
     */
    public void setParams(List<Param> params) {
        Params = params;
    }

    private ArrayList<Wholesale> wholesales;
    private List<Param> Params;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }


    public String getContent() {
		return content;
	}

    public void setContent(String content) {
		this.content = content;
	}

    /**
     * Param is an inner, non-static class, so a new one is made through an existing object, as in
     * detailed.new Param(). Its two fields are public and set directly.
     */
    public class Param{

        public String name;
        public String value;
    }
}
