/*
 * Extends Product with a unit, template id and name, model, a list of gallery strings and an
 * ArrayList of Wholesale entries. Plain accessors hold all of these as given.
 */
package com.torlatec.producer.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo extends Product{


    private String unit;
    private String tmpl_id;
    private String tmpl_name;
    private String model;
    /**
     * Unlike in ProductDetailed, galleries here are plain strings rather than Gallery objects, so
     * no image id is carried.
     */
    private List<String> galleries;
    /**
     * The ArrayList type means setWholesales will not take other List implementations.
     */
    private ArrayList<Wholesale> wholesales;

    public List<String> getGalleries() {
        return galleries;
    }

    public ArrayList<Wholesale> getWholesales() {
        return wholesales;
    }

    public String getUnit() {
        return unit;
    }

    public String getTmpl_id() {
        return tmpl_id;
    }

    public String getTmpl_name() {
        return tmpl_name;
    }

    public String getModel() {
        return model;
    }

    public void setGalleries(List<String> galleries) {
        this.galleries = galleries;
    }

    public void setWholesales(ArrayList<Wholesale> wholesales) {
        this.wholesales = wholesales;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTmpl_id(String tmpl_id) {
        this.tmpl_id = tmpl_id;
    }

    public void setTmpl_name(String tmpl_name) {
        this.tmpl_name = tmpl_name;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
