/*
 * Wraps a single string value with a getter and setter.
 */
package com.torlatec.producer.bean;

public class Post {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
