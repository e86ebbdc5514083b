/*
 * Wraps a single close_reason string that the setter stores and the getter returns unchanged.
 */
package com.torlatec.producer.bean;

public class Reason {


    private String close_reason;

    public String getClose_reason() {
        return close_reason;
    }

    public void setClose_reason(String close_reason) {
        this.close_reason = close_reason;
    }
}
