/*
 * Pairs a tmpl_id with a name as plain strings. ProductInfo keeps matching tmpl_id and tmpl_name
 * fields but holds no Template object.
 */
package com.torlatec.producer.bean;

public class Template {

    private String tmpl_id;
    private String name;

    public String getTmpl_id() {
        return tmpl_id;
    }

    public String getName() {
        return name;
    }

    public void setTmpl_id(String tmpl_id) {
        this.tmpl_id = tmpl_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
