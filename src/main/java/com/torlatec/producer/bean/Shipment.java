/*
 * Holds one tracking entry, a dateline and a context text, both strings stored and returned
 * unchanged by plain accessors.
 */
package com.torlatec.producer.bean;

public class Shipment {

    private String dateline;
    private String context;

    public String getContext() {
        return context;
    }

    public String getDateline() {
        return dateline;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
