/*
 * Pairs a sort_id with a sort_name, both plain strings that the getters return exactly as the
 * setters stored them.
 */
package com.torlatec.producer.bean;

public class Sort {


    private String sort_id;
    private String sort_name;

    public String getSort_id() {
        return sort_id;
    }

    public String getSort_name() {
        return sort_name;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }

    public void setSort_name(String sort_name) {
        this.sort_name = sort_name;
    }
}
